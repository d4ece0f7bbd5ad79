/*
 * Builds an object that holds one SerializeThisObjectToo directly, another inside a HashSet and a
 * third as a HashMap key, writes it to a file with Java serialization, rebinds the variable to a
 * different object, then reads the file back and prints it. Comparing the three printouts shows
 * whether the nested object, the set and the map keys come through the round trip. Every object
 * reachable from the fields must be Serializable, or writeObject throws NotSerializableException.
 */
package fensazo.morphologyInduction.javaExperiments;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This example illustrates setting up an object which contains an object a collection and an hash map whose
 * keys are both objects.
 *
 */
public class SerializeThisObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	int field;
	/**
	 * Created with the no-argument constructor, so its generator stays null until the constructor
	 * calls setHashCodeGenerator.
	 */
	SerializeThisObjectToo serializeThisObejctToo = new SerializeThisObjectToo();
	HashSet<SerializeThisObjectToo> hashSetOfSerializeThisObjectToo = new HashSet<SerializeThisObjectToo>();
	HashMap<SerializeThisObjectToo, Integer> hashMap = new HashMap<SerializeThisObjectToo, Integer>();

	public SerializeThisObject(int field, int fieldToo, int fieldTooForHashSet, int fieldTooForHashMap,
			int intForHashMap)
	{
		this.field = field;
		serializeThisObejctToo.setHashCodeGenerator(fieldToo);

		hashSetOfSerializeThisObjectToo.add(new SerializeThisObjectToo(fieldTooForHashSet));

		// On reading back, HashSet and HashMap rebuild their tables by calling hashCode on each
		// restored key, which relies on that key's generator already being restored from the
		// stream.
		hashMap.put(new SerializeThisObjectToo(fieldTooForHashMap), intForHashMap);
	}

	public static void main(String[] args) throws FileNotFoundException, IOException, ClassNotFoundException
	{
		// create an object
		SerializeThisObject serializeThisObject = new SerializeThisObject(4, 41, 42, 43, 44);

		System.out.println("About to serialize the following object");
		System.out.println("serializeThisObject: " + serializeThisObject);
		System.out.println();

		// write object to file
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream("serializedObject.jjj"));
		objectOutputStream.writeObject(serializeThisObject);
		objectOutputStream.close();

		System.out.println("The obejct serializeThisObject has been serialized");
		System.out.println();

		// modify the object
		serializeThisObject = new SerializeThisObject(5, 51, 52, 53, 54);

		System.out.println("The object serializedThisObject has been over written with the following object");
		System.out.println("serizlizeThisObejct: " + serializeThisObject);
		System.out.println();

		// read in object from file
		ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream("serializedObject.jjj"));
		Object obj = objectInputStream.readObject();
		objectInputStream.close();
		// readObject returns Object, so the cast is needed, and it throws ClassCastException if
		// the file holds another type.
		SerializeThisObject deseriazlizedObject = (SerializeThisObject) obj;

		System.out.println("The deserializedObject is");
		System.out.println("deserializedObject: " + deseriazlizedObject);
		System.out.println();
	}

	@Override
	public String toString()
	{
		String toReturn = "";

		toReturn += String.format("field: " + field + "%n");
		toReturn += String.format("serializeThisObjectToo: " + serializeThisObejctToo + "%n");
		toReturn += String.format("hashSetOfSerializeThisObjectToo: " + hashSetOfSerializeThisObjectToo + "%n");
		toReturn += String.format("hashMap: " + hashMap);

		return toReturn;
	}

}
