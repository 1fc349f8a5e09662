/*
 * Declares an empty class with no fields or methods.
 */
package com.zennono.hula.media.player;

public class VideoPlayer {
}
