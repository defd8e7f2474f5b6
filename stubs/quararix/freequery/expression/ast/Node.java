// Stand-in for the Quararix platform's expression tree node.
package quararix.freequery.expression.ast;

public class Node {
	private final String text;
	private Node firstChild;
	private Node lastChild;
	private Node nextSibling;

	public Node(String text) {
		this.text = text;
	}

	public void addChild(Node child) {
		if (lastChild == null)
			firstChild = child;
		else
			lastChild.nextSibling = child;
		lastChild = child;
	}

	public String getText() {
		return text;
	}

	public Node getFirstChild() {
		return firstChild;
	}

	public Node getNextSibling() {
		return nextSibling;
	}
}
