package com.ralnoro.swing.visuals;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pass-through image filter that remembers the consumers of the images made
 * through it, so that they can be detached from an image producer when the image
 * is no longer shown (letting the producer and its data be freed).
 */
public class ImageConsumerList extends ImageFilter
{
    private final List consumers = new ArrayList();

    public ImageConsumerList()
    {
    }

    public ImageFilter getFilterInstance(ImageConsumer consumer)
    {
        synchronized (consumers) {
            if (!consumers.contains(consumer)) {
                consumers.add(consumer);
            }
        }
        return super.getFilterInstance(consumer);
    }

    /**
     * Detaches from the producer every consumer made through this filter that it still feeds.
     */
    public void removeConsumers(ImageProducer producer)
    {
        if (producer == null) {
            return;
        }
        synchronized (consumers) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                if (producer.isConsumer(consumer)) {
                    producer.removeConsumer(consumer);
                    i.remove();
                }
            }
        }
    }
}
