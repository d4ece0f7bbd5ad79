#!/usr/bin/env perl
# Stand-in for the word-pair sampling script of the Morpho Challenge evaluation, which no package
# registry serves. It samples up to N words of an analyses file that also stand in the reference
# file, and for each sampled word and each morpheme of its analyses picks one other word of the
# analyses file that has the same morpheme. Each pair is written as "word<TAB>morpheme<TAB>other".
#
#   sample_word_pairs.pl -n N -refwords GOLD -segmentations SEG -wordpairs PAIRS
use strict;
use warnings;
use Getopt::Long;

my ($n, $refwords, $segmentations, $wordpairs);
GetOptions('n=i' => \$n, 'refwords=s' => \$refwords, 'segmentations=s' => \$segmentations,
           'wordpairs=s' => \$wordpairs)
  && defined $n && defined $refwords && defined $segmentations && defined $wordpairs
  or die "usage: $0 -n N -refwords GOLD -segmentations SEG -wordpairs PAIRS\n";

# word -> its distinct morphemes, from lines "word<TAB>analysis[, analysis...]"
sub read_morphemes {
    my ($file) = @_;
    my %morphemes_of;
    open my $in, '<', $file or die "$0: cannot read $file: $!\n";
    while (my $line = <$in>) {
        next if $line =~ /^\s*(#.*)?$/;
        my ($word, $analyses) = $line =~ /^\s*(\S+)\s+(.*?)\s*$/ or next;
        my %seen;
        for my $analysis (split /\s*,\s*/, $analyses) {
            $seen{$_} = 1 for grep { length } split /\s+/, $analysis;
        }
        $morphemes_of{$word} = [sort keys %seen];
    }
    close $in;
    return \%morphemes_of;
}

my $gold = read_morphemes($refwords);
my $segmented = read_morphemes($segmentations);

my %words_with;
for my $word (sort keys %$segmented) {
    push @{ $words_with{$_} }, $word for @{ $segmented->{$word} };
}

# A fixed seed, so the same files give the same pairs.
srand(1);
my @candidates = grep { exists $gold->{$_} } sort keys %$segmented;
for (my $i = $#candidates; $i > 0; $i--) {
    my $j = int(rand($i + 1));
    @candidates[$i, $j] = @candidates[$j, $i];
}
splice @candidates, $n if @candidates > $n;

open my $out, '>', $wordpairs or die "$0: cannot write $wordpairs: $!\n";
for my $word (@candidates) {
    for my $morpheme (@{ $segmented->{$word} }) {
        my @others = grep { $_ ne $word } @{ $words_with{$morpheme} };
        next unless @others;
        print $out join("\t", $word, $morpheme, $others[int(rand(@others))]), "\n";
    }
}
close $out;
