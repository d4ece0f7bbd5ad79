#!/usr/bin/env perl
# Stand-in for the morpheme evaluation script of the Morpho Challenge, which no package registry
# serves. Precision is the share of the pairs sampled from the segmentation whose two words also
# share a morpheme in the gold standard; recall is the share of the pairs sampled from the gold
# standard whose two words also share a morpheme in the segmentation; F1 is their harmonic mean.
# Each is computed on each of P equal partitions of the pairs and given as the mean and standard
# deviation over the partitions: overall, for pairs drawn on a non-affix morpheme, and for pairs
# drawn on an affix (a morpheme starting with "+"). Pairs are "word<TAB>morpheme<TAB>other", as
# sample_word_pairs.pl writes them. -trace is accepted and changes nothing.
#
#   eval_morphemes.pl -partitions P [-trace] GOLDPAIRS PAIRS GOLD SEG OUT
use strict;
use warnings;
use Getopt::Long;

my $partitions = 1;
my $trace;
GetOptions('partitions=i' => \$partitions, 'trace' => \$trace) && @ARGV == 5 && $partitions > 0
  or die "usage: $0 -partitions P [-trace] GOLDPAIRS PAIRS GOLD SEG OUT\n";
my ($gold_pairs_file, $pairs_file, $gold_file, $segmentation_file, $out_file) = @ARGV;

# word -> { morpheme -> 1 }, from lines "word<TAB>analysis[, analysis...]"
sub read_morphemes {
    my ($file) = @_;
    my %morphemes_of;
    open my $in, '<', $file or die "$0: cannot read $file: $!\n";
    while (my $line = <$in>) {
        next if $line =~ /^\s*(#.*)?$/;
        my ($word, $analyses) = $line =~ /^\s*(\S+)\s+(.*?)\s*$/ or next;
        for my $analysis (split /\s*,\s*/, $analyses) {
            $morphemes_of{$word}{$_} = 1 for grep { length } split /\s+/, $analysis;
        }
    }
    close $in;
    return \%morphemes_of;
}

sub read_pairs {
    my ($file) = @_;
    open my $in, '<', $file or die "$0: cannot read $file: $!\n";
    my @pairs = map { chomp; [split /\t/] } grep { /\S/ } <$in>;
    close $in;
    return \@pairs;
}

# The share of pairs whose two words share a morpheme in the given analyses, in each partition:
# overall, non-affix and affix pairs.
sub shares_by_partition {
    my ($pairs, $morphemes_of) = @_;
    my @shares;
    for my $p (0 .. $partitions - 1) {
        my $from = int($p * @$pairs / $partitions);
        my $to = int(($p + 1) * @$pairs / $partitions) - 1;
        my (%right, %all);
        for my $pair (@$pairs[$from .. $to]) {
            my ($word, $morpheme, $other) = @$pair;
            my $kind = $morpheme =~ /^\+/ ? 'affixes' : 'non-affixes';
            my $shared = grep { $morphemes_of->{$other}{$_} } keys %{ $morphemes_of->{$word} || {} };
            for my $k ('all', $kind) {
                $all{$k}++;
                $right{$k}++ if $shared;
            }
        }
        push @shares, { map { $_ => $all{$_} ? ($right{$_} // 0) / $all{$_} : 0 } qw(all non-affixes affixes) };
    }
    return \@shares;
}

my $gold = read_morphemes($gold_file);
my $segmented = read_morphemes($segmentation_file);
my $precisions = shares_by_partition(read_pairs($pairs_file), $gold);
my $recalls = shares_by_partition(read_pairs($gold_pairs_file), $segmented);
my @f1s = map {
    my ($p, $r) = ($precisions->[$_], $recalls->[$_]);
    my %f1 = map { $_ => $p->{$_} + $r->{$_} ? 2 * $p->{$_} * $r->{$_} / ($p->{$_} + $r->{$_}) : 0 } keys %$p;
    \%f1;
} 0 .. $partitions - 1;

sub mean_and_stdev {
    my @values = @_;
    my $mean = 0;
    $mean += $_ / @values for @values;
    my $variance = 0;
    $variance += ($_ - $mean) ** 2 / (@values - 1) for @values > 1 ? @values : ();
    return sprintf('%.2f%% (%.2f%%)', 100 * $mean, 100 * sqrt($variance));
}

sub line {
    my ($label, $by_partition) = @_;
    return $label . ' ' . join(' ', map {
        my $kind = $_;
        ($kind eq 'all' ? '' : "$kind: ") . mean_and_stdev(map { $_->{$kind} } @$by_partition)
    } qw(all non-affixes affixes)) . "\n";
}

open my $out, '>', $out_file or die "$0: cannot write $out_file: $!\n";
print $out line('AVE P (stdev):', $precisions), line('AVE R (stdev):', $recalls), line('AVE F1(stdev):', \@f1s);
close $out;
