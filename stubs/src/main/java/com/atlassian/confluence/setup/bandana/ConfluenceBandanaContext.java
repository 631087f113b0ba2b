package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

/**
 * Stand-in for Confluence's Bandana context: the global one, or that of one space.
 */
public record ConfluenceBandanaContext(String spaceKey) implements BandanaContext {

    public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext(null);
}
