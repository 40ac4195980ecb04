package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A Swing component that shows a {@link Legend}. Its preferred size is the
 * size the legend needs within the maximum size of the component.
 */
public class JLegend extends JComponent {

    private Legend legend = new Legend();
    private final NetworkRoot networkRoot = new NetworkRoot();

    public void setLegend(Legend legend) {
        Legend old = this.legend;
        this.legend = legend;
        firePropertyChange("legend", old, legend);
        revalidate();
        repaint();
    }

    /** @return the root of the drawing network, which holds the custom markers */
    public NetworkRoot getNetworkRoot() {
        return networkRoot;
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return legend.getPreferredSize(isMaximumSizeSet() ? getMaximumSize() : null);
    }

    public void paint(Graphics g) {
        legend.paint(g, getWidth(), getHeight(), networkRoot.getChannel());
    }

    /** The root of the drawing network of a legend component. */
    public static class NetworkRoot {
        private final Channel channel = new Channel();

        public Channel getChannel() {
            return channel;
        }
    }
}
