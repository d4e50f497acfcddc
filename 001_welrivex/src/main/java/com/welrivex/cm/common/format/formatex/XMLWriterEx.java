/*
 * Extends dom4j's XMLWriter so a document can be written piece by piece. Streamed container
 * elements get separate open and close tags, and complete elements are written as whole subtrees.
 * The caller sets each indent level explicitly instead of having it follow the tree depth.
 */
package com.welrivex.cm.common.format.formatex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XMLWriterEx extends XMLWriter {

    public XMLWriterEx(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
        super(out, format);
    }

    @Override
    public void writeOpen(Element element) throws IOException {
        super.indent();
        super.writeOpen(element);
    }

    /**
     * The line break comes first so the tag starts on its own line. The level is set as an
     * absolute value, not relative to the previous one.
     */
    public void writeOpen(Element element, int indent) throws IOException {
        super.writePrintln();
        super.setIndentLevel(indent);
        super.indent();
        super.writeOpen(element);
    }

    @Override
    public void writeClose(Element element) throws IOException {
        super.writePrintln();
        super.indent();
        super.writeClose(element);
    }

    public void writeClose(Element element, int indent) throws IOException {
        super.writePrintln();
        super.setIndentLevel(indent);
        super.indent();
        super.writeClose(element);
    }

    @Override
    public void writePrintln() throws IOException {
        super.writePrintln();
    }

    @Override
    public void writeDeclaration() throws IOException {
        // Adds a line break so the root open tag starts on its own line.
        super.writeDeclaration();
        super.writePrintln();
    }

    /**
     * Sets the level, then writes the element with all its children through the inherited
     * write(Element).
     */
    public void write(Element element, int indent) throws IOException {
        super.setIndentLevel(indent);
        this.write(element);
    }
}
