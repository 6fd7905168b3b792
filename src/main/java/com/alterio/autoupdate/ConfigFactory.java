/*
 * Reads and creates the XML download record kept beside a partial download. A record is one file
 * element: its attributes hold id, name, save path, length and thread count, it has a single url
 * under urls, and its pieces element starts empty. Both methods wrap the document and its path in
 * a Config.
 */
package com.alterio.autoupdate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 下载记录（xxx.zip_config）的读取与新建
 */
public class ConfigFactory {
	public static Config loadConfig(String path) throws Exception {
		return new Config(XmlOper.getDocument(path), path);
	}

	/**
	 * 新建下载记录：根节点属性 id、name、save、length、threads，及 urls 和空的 pieces
	 */
	static Config createConfig(String path, String id, String name, String url, String save, long length,
			int threads) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element file = doc.createElement("file");
		file.setAttribute("id", id);
		file.setAttribute("name", name);
		file.setAttribute("save", save);
		file.setAttribute("length", String.valueOf(length));
		file.setAttribute("threads", String.valueOf(threads));
		Element urls = doc.createElement("urls");
		Element src = doc.createElement("url");
		src.setAttribute("src", url);
		urls.appendChild(src);
		file.appendChild(urls);
		file.appendChild(doc.createElement("pieces"));
		doc.appendChild(file);
		// The new record is on disk before it is returned, so one exists even if no piece is ever
		// saved into it.
		XmlOper.saveDocument(doc, path);
		return new Config(doc, path);
	}
}
