package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * A page of gifts; giftList is null when there are none.
 */
public class GiftList<T> {

    /**
     * Public and unchecked; test giftList for null before reading its size.
     */
    public int totalCount;
    public List<T> giftList;
}
