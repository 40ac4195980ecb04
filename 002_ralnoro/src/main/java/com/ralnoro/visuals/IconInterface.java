package com.ralnoro.visuals;

import java.awt.Image;

/**
 * A component that shows an image as its icon.
 */
public interface IconInterface
{
    Image getImage();
}
