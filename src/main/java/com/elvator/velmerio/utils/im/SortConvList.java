package com.elvator.velmerio.utils.im;

import java.util.Comparator;

import io.rong.imlib.model.Conversation;

/**
 * Orders conversations by their last message time, newest first.
 */
public class SortConvList implements Comparator<Conversation> {

    @Override
    public int compare(Conversation lhs, Conversation rhs) {
        long l = lhs.getSentTime();
        long r = rhs.getSentTime();
        return l > r ? -1 : (l < r ? 1 : 0);
    }
}
