/*
 * Subclass of CaptionClip that returns itself as the subtitle clip and forwards caption-clip
 * lookups to mDecoratorClip. Caption texts live in a map keyed by caption index, and a missing or
 * null entry reads back as "".
 */
package com.cydalin.jni;

import java.util.HashMap;

/**
 * The subtitle clip (type 8) among a main clip's decorators: a caption clip that holds any number
 * of captions, each with its own text, time and place. It answers as the clip's subtitle clip, not
 * as its title, and keeps the text the user typed for each caption ("" until then), while the
 * engine holds the text on show.
 */
public class SubTitleClip extends CaptionClip {
    /**
     * Setting an index again replaces its text; texts are kept only in this object.
     */
    private final HashMap<Integer, String> texts = new HashMap<Integer, String>();

    @Override
    public InterfaceClip getAttachCaptionClip() {
        // With no mDecoratorClip the answer is null.
        if (mDecoratorClip != null)
            return mDecoratorClip.getAttachCaptionClip();
        return null;
    }

    @Override
    public InterfaceClip getAttachSubTitleClip() {
        return this;
    }

    @Override
    public void setCaptionText(String text, int captionIndex) {
        texts.put(captionIndex, text);
    }

    @Override
    public String getCaptionText(int captionIndex) {
        String text = texts.get(captionIndex);
        return text != null ? text : "";
    }

    @Override
    protected InterfaceClip Create() {
        // The new clip starts with an empty text map; nothing is copied across.
        return new SubTitleClip();
    }
}
