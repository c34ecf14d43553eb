/*
 * Parses XML from a string or URL into a DOM at construction; getNodeList builds an XPath from the
 * tag, and getAttribute reads one attribute of any node.
 */
package tool;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML 文書を読み、要素と属性を取り出す
 */
public class XMLDocument {
	Document document = null;

	public XMLDocument(String xml) {
		this(new InputSource(new StringReader(xml)));
	}

	public XMLDocument(URL url) {
		// The URL goes in as a system id, so the parser fetches it and resolves relative
		// references against it.
		this(new InputSource(url.toString()));
	}

	XMLDocument(InputSource source) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 文書要素 */
	public Node getNode() {
		return document.getDocumentElement();
	}

	/** 属性の値。無ければ null */
	public static String getAttribute(Node node, String name) {
		NamedNodeMap map = node.getAttributes();
		// Nodes other than elements have no attribute map, which gives null here.
		Node attribute = map == null ? null : map.getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/** tag の要素。deep なら文書全体から、そうでなければ文書要素の子から探す */
	public NodeList getNodeList(String tag, boolean deep) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate((deep ? "//" : "/*/") + tag, document,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(tag, e);
		}
	}
}
