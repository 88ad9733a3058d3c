package com.qzone.adapter.feedcomponent;

/**
 * A service result as the feed components see it.
 */
public interface IResult {
}
