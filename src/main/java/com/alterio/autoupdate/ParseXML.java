/*
 * Loads a remote XML file and stores each direct child element of its root as a property: the
 * element name is the key and its trimmed text is the value.
 */
package com.alterio.autoupdate;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取服务器上的版控文件：根节点下的每个元素为一项，元素名为键，文本为值
 */
public class ParseXML {
	private final Properties props = new Properties();

	public void parse(String url) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Text and comment nodes between elements are skipped, and a repeated element name
			// keeps its last value.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				props.setProperty(node.getNodeName(), node.getTextContent().trim());
			}
		}
	}

	public Properties getProps() {
		return props;
	}
}
