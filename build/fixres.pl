#!/usr/bin/env perl
# Adapts a library's res/ copy (argument) to Debian's aapt v1 and the API 29 framework.
use strict; use warnings; use File::Find;
my $root = shift;
my (@files, %macro);
find(sub { push @files, $File::Find::name if /\.xml$/ }, $root);
for my $f (@files) {
    open my $h, '<', $f or die; local $/; my $x = <$h>; close $h;
    while ($x =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $macro{$1} = $2 }
}
for my $f (@files) {
    open my $h, '<', $f or die; local $/; my $x = <$h>; close $h;
    my $o = $x;
    $x =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
    $x =~ s/\@macro\/([\w.]+)/exists $macro{$1} ? $macro{$1} : "\@macro\/$1"/ge;
    # android:lStar: a local attr inside declare-styleable, dropped elsewhere
    $x =~ s/(<declare-styleable\b.*?<\/declare-styleable>)/my $s=$1; $s =~ s{<attr name="android:lStar"\s*\/>}{<attr name="android_lStar"\/>}g; $s/gse;
    $x =~ s/\s*android:lStar="[^"]*"//g;
    $x =~ s/\s*<item name="android:lStar">[^<]*<\/item>//g;
    $x =~ s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    $x =~ s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
    $x =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    $x =~ s/<id name="([^"]+)"><\/id>/<item type="id" name="$1"\/>/g;
    $x =~ s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;
    $x =~ s/"\@id\//"\@+id\//g if $f =~ /\/layout[^\/]*\//;
    next if $x eq $o;
    open $h, '>', $f or die; print $h $x; close $h;
}
