package com.atlassian.bandana;

/**
 * Stand-in for Confluence's Bandana context: the scope a Bandana value is kept in.
 */
public interface BandanaContext {
}
