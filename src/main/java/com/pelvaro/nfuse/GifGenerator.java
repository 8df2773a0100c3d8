package com.pelvaro.nfuse;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GifGenerator takes image data and a width and height and returns the
 * GIF file image for this it creates a file. It is exclusively for
 * VGA only 16 color bitmap GIFs and will not work for other bitmap types.
 *
 * This class assumes there are 16 foreground colors + 1 transparent color.
 */
public class GifGenerator {
    /**
     * data output stream
     */
    private DataOutputStream outputStream;

    /**
     * image
     */
    private byte[] image;

    /**
     * transparent color
     */
    byte transparentColor;

    /**
     * image width
     */
    private short width;

    /**
     * image height
     */
    private short height;

    /**
     * image bits per pixel
     */
    private short numColorBits;

    /**
     * constructor
     * @param image the image
     * @param imgWidth the image width
     * @param imgHeight image height
     * @param numOfColorBits image bits per pixel
     * @param imgPath image path
     * @exception PNException
     */
    public GifGenerator
            ( byte[] image,
              short imgWidth,
              short imgHeight,
              short numOfColorBits,
              String imgPath
            ) throws PNException {
        // The image array must hold a 1-bit mask of width*height/8 bytes, followed by 4-bit pixels
        // packed two per byte.
        try {
            this.image = image;
            // With 4 color bits this is 1 + 4*4 = 17. That lies past the 0..15 range getPixel can
            // return, so the transparent index never matches a real pixel.
            transparentColor = (byte) (1 + numOfColorBits * numOfColorBits);
            width = imgWidth;
            height = imgHeight;
            numColorBits = numOfColorBits;

            // create gif file and dataOutputStream
            FileOutputStream fileStream = new FileOutputStream(imgPath);
            outputStream = new DataOutputStream(fileStream);

            /**
             * Now, write the GIF file. we need to generate the GIF file
             * for the image bitmap data
             */
            addHeader(); // addHeader
            // After the header, the blocks follow the order GIF decoders read them in: screen
            // descriptor, global color table, graphic control extension, image descriptor, image
            // data, trailer.
            addScreenDescriptor(); // add screen descriptor
            addVgaColorTable(); // add color table

            addGraphicControlExtension();

            addImageDescriptor(); // add header

            addImage(); // add image

            addTrailer();

            outputStream.flush();
            fileStream.close();
        }
        catch (IOException e) {
            // Any IOException becomes a PNException carrying the path and the exception class
            // name; the exception's own message is not passed on. The file is closed first.
            try { if (outputStream != null) outputStream.close(); } catch (IOException ce) { }
            throw new PNException(
                "GifCreationError",
                imgPath,
                e.getClass().getName());
        }
    }

    /**
     * add Graphic Control Extensionn
     * @exception IOException
     */
    private void addGraphicControlExtension() throws IOException {
        // extension block marker
        outputStream.writeByte(0x21);

        // graphic extension label
        outputStream.writeByte(0xf9);

        // The 4 bytes are the packed flags, the 2-byte delay and the transparent index.
        outputStream.writeByte(4); // length of following data

        // Only bit 0, the transparent color flag, is set, so disposal method and user input stay
        // 0.
        outputStream.writeByte(1); // Transparency is enabled.

        // A zero delay reads the same in either byte order, so no swap is needed here.
        outputStream.writeShort(0); // Delay for movie loop

        outputStream.writeByte(transparentColor); // Transparent color index

        // A zero-length sub-block ends the extension.
        outputStream.writeByte(0); // no next extension blocks
    }

    /**
     * write the standard Gif header
     * @exception IOException
     */
    private void addHeader() throws IOException {
        // header "GIF" magic number
        outputStream.writeByte(0x47);
        outputStream.writeByte(0x49);
        outputStream.writeByte(0x46);

        // version number - we are using GIF89a version
        outputStream.writeByte(0x38);
        // GIF89a rather than 87a is needed because the graphic control extension that carries
        // transparency exists only in 89a.
        outputStream.writeByte(0x39);
        outputStream.writeByte(0x61);
    }

    /**
     * add the image or image data
     * @exception IOException
     */
    private void addImage() throws IOException {
        // block header length before LZW data
        outputStream.writeByte(numColorBits + 1);

        // GifStream packs the codes and splits them into length-prefixed sub-blocks.
        GifStream gifStream = new GifStream(outputStream);

        // clear code
        int clearCode = 1 << (numColorBits + 1);

        int pixCount = width * height;

        // Writing a clear code every 2^numColorBits pixels (16 for 4 bits) keeps the decoder's
        // table under 64 entries: clear 32 + end 33 + 16 literals reaches at most entry 49. Every
        // code therefore stays 6 bits wide, matching GifStream's fixed token width.
        int pixelsBetweenCodes = 1 << numColorBits;

        int pos;

        // The data begins with a clear code. With 4 color bits the minimum code size is 5, so
        // clear is 1 << 5 = 32.
        gifStream.write(clearCode);

        for (pos = 0; pos < pixCount; pos++) {
            if ((pos % pixelsBetweenCodes) == 0) {
                gifStream.write(clearCode);
            }

            // If byte is one (no color) store transparent color, else store
            // pixel.
            if (isMask(pos)) {
                gifStream.write(transparentColor);
            } else {
                gifStream.write(getPixel(pos));
            }
        }

        // End-of-information is clear + 1, so 33 for 4 color bits.
        gifStream.write(clearCode + 1);

        // The last sub-block must be written before the zero terminator that follows.
        gifStream.flush();

        // end of block mark
        outputStream.writeByte(0);
    }

    /**
     * create an image gif image descriptor
     * @exception IOException
     */
    private void addImageDescriptor() throws IOException {
        int packedFields = 1 << 27; // low byte is zero

        // Beginning of Image Descriptor
        outputStream.writeByte(0x2c);

        // Position of left edge
        outputStream.writeShort(0);

        // Position of top edge
        outputStream.writeShort(0);

        // Image Width
        outputStream.writeShort(changeEndian(width));

        // Image Height
        outputStream.writeShort(changeEndian(height));

        // no local palette, rows not interlaced
        outputStream.writeByte(packedFields);
    }

    /**
     * create an Image screen descriptor
     * @exception IOException
     */
    private void addScreenDescriptor() throws IOException {
        int packedFields = 1 << 7; // global color table flag

        // Values are little-endian (low byte first)
        // Logical screen width.
        outputStream.writeShort(changeEndian(width));

        // Logical screen height.
        outputStream.writeShort(changeEndian(height));

        // Packed bit fields
        packedFields |=
            (numColorBits << 4) | (numColorBits - 1);

        // Packed field: bit 7 marks a global table, bits 6-4 hold the color resolution and bits
        // 2-0 the table size. For 4 bits this is 0x80 | 0x40 | 0x03 = 0xC3, and a size field of 3
        // means 2^(3+1) = 16 entries.
        outputStream.writeByte(packedFields);

        // Background color index.
        outputStream.writeByte(transparentColor);

        // Default pixel aspect ratio.
        outputStream.writeByte(0);
    }

    /**
     * create Gif trailer
     * @exception IOException
     */
    public void addTrailer() throws IOException {
        // GIF file terminator
        outputStream.writeByte(0x3b);
    }

    /**
     * Write out the 16-color colormap to the Gif file
     * @exception IOException
     */
    private void addVgaColorTable() throws IOException {
        // 16-color VGA palette
        byte[] c0 = { 0, 0, 0 };
        byte[] c1 = { (byte) 0x80, 0, 0 };
        byte[] c2 = { 0, (byte) 0x80, 0 };
        byte[] c3 = { (byte) 0x80, (byte) 0x80, 0 };
        byte[] c4 = { 0, 0, (byte) 0x80 };
        byte[] c5 = { (byte) 0x80, 0, (byte) 0x80 };
        byte[] c6 = { 0, (byte) 0x80, (byte) 0x80 };
        byte[] c7 = { (byte) 0x80, (byte) 0x80, (byte) 0x80 };
        byte[] c8 = { (byte) 0xC0, (byte) 0xC0, (byte) 0xC0 };
        byte[] c9 = { (byte) 0xFF, 0, 0 };
        byte[] c10 = { 0, (byte) 0xFF, 0 };
        byte[] c11 = { (byte) 0xFF, (byte) 0xFF, 0 };
        byte[] c12 = { 0, 0, (byte) 0xFF };
        byte[] c13 = { (byte) 0xFF, 0, (byte) 0xFF };
        byte[] c14 = { 0, (byte) 0xFF, (byte) 0xFF };
        byte[] c15 = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

        byte[][] color =
            {
                c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15
            };

        // 16 entries of 3 bytes give 48 bytes; this count must match the table size in the screen
        // descriptor's packed field.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 3; j++) { // write color
                outputStream.writeByte(color[i][j]);
            }
        }
    }

    /**
     * change endianess
     * @param value the value
     * @return value
     */
    private short changeEndian(short value) {
        // DataOutputStream writes big-endian, while GIF wants little-endian, so the bytes are
        // swapped first. Example: 320 = 0x0140 becomes 0x4001 and is written as 0x40 0x01.
        return (short) (((value << 8) & 0xff00) | (value >> 8));
    }

    /**
     * get the pixel color at provided index
     * @param pixelIndex pixel index
     * @return color
     */
    private byte getPixel(int pixelIndex) {
        byte color = 0;

        // Pixels start after the mask. The expression parses as (width*height) >> 3, so a 16x16
        // image has a 32-byte mask and its pixels begin at offset 32.
        int colorMapOffset = width * height >> 3;

        // Only 4-bit depth is decoded; any other depth gives color 0 for every pixel.
        switch (numColorBits) {
            case 4 :
                color = image[colorMapOffset + (pixelIndex >> 1)];
                // An even index takes the high nibble and an odd index the low nibble.
                if ((pixelIndex & 1) == 0) {
                    color = (byte) (color >> 4);
                }
                color &= 0x0f;
                break;
        }

        return color;
    }

    /**
     * returns true if we are supposed to mask the glyph
     * @param pixelIndex is the pixel index
     * @return boolean value
     */
    private boolean isMask(int pixelIndex) {
        // Mask bits run most significant first: pixel 0 is bit 7 of byte 0, and pixel 9 is bit 6
        // of byte 1.
        return ((image[pixelIndex >> 3] & (1 << (7 - (pixelIndex & 7)))) != 0);
    }
}
