/*
 * Wraps a parsed XML document that describes one download. The root element holds id, name, save,
 * length and threads attributes; a urls list holds url src values, and a pieces list holds piece
 * start, pos and end values. loadPieces re-reads the file at configPath and replaces the held
 * document. savePieces merges piece progress into the held document, matching pieces on start, and
 * writes it back to configPath. delete removes that file.
 */
package com.alterio.autoupdate;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 配置文件实体数据类
 * 
 */
public class Config {
	private Document doc;
	private String configPath;

	public Config(Document doc, String configPath) {
		this.doc = doc;
		this.configPath = configPath;
	}

	public String getConfigPath() {
		return configPath;
	}

	public String getId() {
		return doc.getDocumentElement().getAttribute("id");
	}

	public String getName() {
		Element file = doc.getDocumentElement();
		Log.e("Unity", "file="+file);
		if(file == null || "".equals(file)) return null;
		return file.getAttribute("name");
		
	}

	public String getSave() {
		return doc.getDocumentElement().getAttribute("save");
	}

	public long getLength() {
		// A missing attribute reads as "", which Long.valueOf rejects with NumberFormatException.
		return Long.valueOf(doc.getDocumentElement().getAttribute(
				"length"));
	}

	public int getThreads() {
		int s = Integer
				.valueOf(doc.getDocumentElement().getAttribute("threads"));
		// A negative value becomes 1, while 0 is returned unchanged. For example, -3 gives 1 and 0
		// gives 0.
		if (s < 0)
			s = 1;
		return s;
	}

	public List<String> getURLs() {
		List<String> urls = new ArrayList<String>();
		// Only the first urls element is read, and its url elements come back in document order.
		NodeList nURLs = ((Element)
				doc.getDocumentElement().getElementsByTagName("urls").item(0))
				.getElementsByTagName("url");
		int len = nURLs.getLength();
		String src;
		for (int i = 0; i < len; i++) {
			src = ((Element) nURLs.item(i)).getAttribute("src");
			urls.add(src);
		}
		return urls;
	}
	
	public List<Piece> loadPieces(){
		List<Piece> pieces = new ArrayList<Piece>();
		try{
			// Replaces doc, so the getters and savePieces then see the file as it is now on disk.
			doc = XmlOper.getDocument(configPath);
			NodeList np = ((Element)
					doc.getDocumentElement().getElementsByTagName("pieces").item(0))
					.getElementsByTagName("piece");
			int len= np.getLength();
			Element ep;
			Piece piece;
			int start, pos, end;
			for(int i=0; i<len; i++){
				ep = (Element)np.item(i);
				start = Integer.valueOf(ep.getAttribute("start"));
				pos = Integer.valueOf(ep.getAttribute("pos"));
				end = Integer.valueOf(ep.getAttribute("end"));
				piece = new Piece(start, pos, end);
				pieces.add(piece);
			}
		}catch(Exception e){
		}
		
		// Any failure (an unreadable file, no pieces element, a non-numeric attribute) ends the
		// loop early and returns whatever was parsed so far, possibly an empty list.
		return pieces;
	}
	
	/**
	 * 写入xml文件
	 * 1.之前xml中不存在此piece，则新建piece节点
	 * 2.之前xml中存在此piece，则更新此节点
	 * @param pieces
	 */
	public synchronized void savePieces(Vector<Piece> pieces){
		Node node = doc.getDocumentElement().getElementsByTagName("pieces").item(0);
		if(node.getNodeType() == Node.ELEMENT_NODE){
			Element ePieces = (Element)node;
			NodeList nPieces = ePieces.getElementsByTagName("piece");
			Element ePiece;
			int len;
			// When the list has no piece yet, every given piece is appended as a new element.
			if(nPieces.getLength() <= 0){
				for(Piece piece : pieces){
					 ePiece = doc.createElement("piece");
					 ePiece.setAttribute("start", String.valueOf(piece.getStart()));
					 ePiece.setAttribute("pos", String.valueOf(piece.getPos()));
					 ePiece.setAttribute("end", String.valueOf(piece.getEnd()));
					 ePieces.appendChild(ePiece);
				}
			}else{
				// New elements are gathered and appended after the search because nPieces is a
				// live list. Only the original elements are searched, so two given pieces with the
				// same new start are both appended.
				List<Element> newPieces = new ArrayList<Element>();
				len = nPieces.getLength();
				Element newPiece;
				for(Piece piece : pieces){
					boolean existPiece = false;
					for(int i=0; i<len; i++){
						ePiece = (Element)nPieces.item(i);
						// Matches on the start text. For example, a piece with start 0, pos 512
						// and end 1023 updates the pos and end of the existing start="0" element.
						if(ePiece.getAttribute("start").equals(String.valueOf(piece.getStart()))){
							ePiece.setAttribute("pos",String.valueOf(piece.getPos()));
							ePiece.setAttribute("end", String.valueOf(piece.getEnd()));
							existPiece = true;
							break;
						}
					}
					if(!existPiece){
						newPiece = doc.createElement("piece");
						newPiece.setAttribute("start", String.valueOf(piece.getStart()));
						newPiece.setAttribute("pos", String.valueOf(piece.getPos()));
						newPiece.setAttribute("end", String.valueOf(piece.getEnd()));
						newPieces.add(newPiece);
					}
				}
				for(Element e : newPieces){
					ePieces.appendChild(e);
				}
			}
			try{
				// A failed save is ignored, but the in-memory doc keeps the merged changes.
				XmlOper.saveDocument(doc, configPath);
			}catch(Exception e){
			}
		}
	}

	public boolean delete() {
		File f = new File(configPath);
		return f.delete();
	}
}
