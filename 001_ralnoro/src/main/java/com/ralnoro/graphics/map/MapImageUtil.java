package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.visuals.image.ImageFormatException;
import com.ralnoro.visuals.image.encoder.GifEncoder;
import com.ralnoro.visuals.image.encoder.ImageAdaptor;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Converts image data in the form of byte streams to a BufferedImage,
 * and a BufferedImage to GIF or PNG data.
 */
@SASScope
public class  MapImageUtil {

	// Internal literals that are used locally.
	// these are not exposed outside of this object
	private final static int IMAGE_TYPE_PNG = 1;
	private final static int IMAGE_TYPE_GIF = 2;



	/**
	 * Returns an ordinary BufferedImage from a byte stream.  This 
	 * uses a MediaTracker and Graphics2D.
	 * <p>
	 * 
	 * @param imageData the byte[] that represents the image.
	 * @param w the width of the buffered image.
	 * @param h the height of the buffered image.
	 * @return a buffered image.
	 */
	public static BufferedImage getImageFromByteStream(byte[] imageData,
			int w, int h) {
		
		/*
		 *  Converts the imageData byte stream to an image object. 
		 *  Use this target image to creating a buffered image.
		 */
		Image image = Toolkit.getDefaultToolkit().createImage(imageData);
		MediaTracker mediaTracker = new MediaTracker(new Container());
		mediaTracker.addImage(image,0);
		try {
			mediaTracker.waitForID(0);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		/*
		 * Creates a bufferedimage and uses Graphics2D to draw the image data
		 * into it, no scaling is done.
		 */
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(image, 0, 0, null);

		return bi;
	}
	
	/**
	 * Returns a PNG file representation of a buffered image.
	 * <p>
	 * 
	 * @param bimage BufferedImage representing the data map.
	 */
	public static byte[] getPngByteStream(BufferedImage bimage) throws IOException {
		return getByteStream(bimage,IMAGE_TYPE_PNG);
	}
	
	
	/**
	 * Returns a GIF file representation of a buffered image.
	 * <p>
	 * 
	 * @param bimage BufferedImage representing the data map.
	 */
	public static byte[] getGifByteStream(BufferedImage bimage) throws IOException {
		return getByteStream(bimage,IMAGE_TYPE_GIF);
	}
	
	
	private static byte[] getByteStream(BufferedImage bimage, int type) throws IOException {
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
		if (type == IMAGE_TYPE_PNG )
		    encodePng(byteArrayStream, bimage);
		else
		    encodeGif(byteArrayStream, bimage);

		int n = byteArrayStream.size();
		byte[] imageBytes = new byte[n];
		
		imageBytes = byteArrayStream.toByteArray();

		return imageBytes;

	}
	
	/** Encode a PNG image to a stream.
	 * @param outputStream
	 * @param bimage
	 * @throws IOException
	 */
	public static void encodePng(OutputStream outputStream, BufferedImage bimage) throws IOException {
		// do not use the disk cache
		ImageIO.setUseCache(false);
		ImageIO.write(bimage, "png", new BufferedOutputStream(outputStream));
	}
	
	/** Encode a GIF image to a stream.
	 * @param outputStream
	 * @param bimage
	 * @throws IOException
	 */
	public static void encodeGif(OutputStream outputStream, BufferedImage bimage) throws IOException {
		
        ImageAdaptor iAdp = new ImageAdaptor(bimage);
 
        boolean rc = false;
        
        // set up the image for encoding.
        try {
             rc = iAdp.setup();
        }
        catch (InterruptedException intErr) {
        	//rc will remain false
        }
        catch (ImageFormatException imgE) {
        	
        	//Convert to an indexed color image
            BufferedImage bi = new BufferedImage (bimage.getWidth(null), bimage.getHeight(null), BufferedImage.TYPE_BYTE_INDEXED);
            bi.createGraphics().drawImage(bimage,0,0,null);
            
            // setup again...
            iAdp = new ImageAdaptor(bi);
            try {
                rc = iAdp.setup();
            }
            catch (InterruptedException intErr) {
            	//rc will remain false
            }
            catch (ImageFormatException err) {
            	//rc will remain false
            }
        }
        
        // if the image is good, write out the data...
        if (rc) {
	        GifEncoder gifWriter = new GifEncoder(iAdp, outputStream);
	        try {
	            gifWriter.encode();
	        }
	        catch (IOException err) {
	        	
	        }
        }//if rc

	}
	
	
	
	
	
}
