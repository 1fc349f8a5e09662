package com.zennono.hula.message.item;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;

/**
 * One cell of the chat's media records: either a date title (title set, time only) or an image
 * (content type 5, media type 1) or video (content type 3, media type 2) message as the media
 * viewer shows it.
 */
public class MediaRecord extends MediaInfo {

    private boolean title;
    private String time;
    private IMMessage message;

    /**
     * For title cells. The message stays null, so getMoId must only be called on message cells.
     */
    public MediaRecord() {

    }

    public MediaRecord(IMMessage message) {

        this.message = message;
        // Every content type other than 3 becomes an image (type 1).
        setType(message.getContentType() == 3 ? 2 : 1);
        setUrl(message.getUrl());
        // Only a video takes its source from the message content.
        if (message.getContentType() == 3) {
            setSource(message.getContent());
        }
        // Without the extension, width, height and duration keep MediaInfo's defaults.
        IMExtendM extend = message.getIMExtend(IMExtendM.class);
        if (extend != null) {
            setWidth(extend.getImageWidth());
            setHeight(extend.getImageHeight());
            setDuration(extend.getDuration());
        }
    }

    public boolean isTitle() {

        return title;
    }

    public void setTitle(boolean title) {

        this.title = title;
    }

    public String getTime() {

        return time;
    }

    public void setTime(String time) {

        this.time = time;
    }

    public IMMessage getMessage() {

        return message;
    }

    public String getMoId() {

        return message.getMoid();
    }
}
