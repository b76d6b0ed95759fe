// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
// Recognized text: blocks of lines of elements, each with its text and bounding box.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

public class FirebaseVisionText {
    private final String mText;
    private final List<TextBlock> mTextBlocks;

    public FirebaseVisionText(String text, List<TextBlock> textBlocks) {
        mText = text;
        mTextBlocks = textBlocks;
    }

    public String getText() {
        return mText;
    }

    public List<TextBlock> getTextBlocks() {
        return mTextBlocks;
    }

    public static class Element {
        private final String mText;
        private final Rect mBoundingBox;

        public Element(String text, Rect boundingBox) {
            mText = text;
            mBoundingBox = boundingBox;
        }

        public String getText() {
            return mText;
        }

        public Rect getBoundingBox() {
            return mBoundingBox;
        }
    }

    public static class Line extends Element {
        private final List<Element> mElements;

        public Line(String text, Rect boundingBox, List<Element> elements) {
            super(text, boundingBox);
            mElements = elements;
        }

        public List<Element> getElements() {
            return mElements;
        }
    }

    public static class TextBlock extends Element {
        private final List<Line> mLines;

        public TextBlock(String text, Rect boundingBox, List<Line> lines) {
            super(text, boundingBox);
            mLines = lines;
        }

        public List<Line> getLines() {
            return mLines;
        }
    }
}
