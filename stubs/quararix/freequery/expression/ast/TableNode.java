// Stand-in for the Quararix platform's expression node naming a table (a business view id).
package quararix.freequery.expression.ast;

public class TableNode extends Node {
	public TableNode(String text) {
		super(text);
	}
}
