package edu.cmu.cs.lti.avenue.morphology;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * A morphological segmenter.
 */
public interface Segmenter extends Serializable {

	/**
	 * Trains the morphological segmentation algorithm on a collection of 
	 * unsegmented words.
	 * 
	 * @param tokens
	 * @throws SegmenterException 
	 */
	public void induceMorphology(List<String> tokens) throws SegmenterException;
	
	/**
	 * Sets the words used as evidence when segmenting.
	 * 
	 * @param tokens
	 * @throws SegmenterException 
	 */
	public void setEvidenceCorpus(List<String> tokens) throws SegmenterException;
	
	public String[] getCombinedSegmentation(String word) throws SegmenterException;
	
	public List<Paradigm> getParadigms(String word) throws SegmenterException;
	
	public List<Paradigm> getAllParadigms() throws SegmenterException;
	
	public void saveSegmentationModel(File path) throws SegmenterException, IOException;
	
	public void loadSegmentationModel(File path) throws SegmenterException, IOException;
}
