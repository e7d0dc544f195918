/*
 * Declares one callback with no arguments and no result for implementers.
 */
package com.evtenia.twodoors.world;

public interface Pearl { void twodoorsClearConsumedOwner(); }
