/*
 * Loads and saves whole DOM documents at a file path. It uses the default JAXP parser and an
 * identity Transformer, which rewrites the file in full on each save.
 */
package com.alterio.autoupdate;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * 下载记录xml文件的读写
 */
public class XmlOper {
	public static Document getDocument(String path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}

	public static void saveDocument(Document doc, String path) throws Exception {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
	}
}
