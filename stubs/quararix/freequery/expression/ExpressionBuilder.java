// Stand-in for the Quararix platform's expression parser: the tree holds one TableNode per [table].[field] reference.
package quararix.freequery.expression;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quararix.freequery.expression.ast.Node;
import quararix.freequery.expression.ast.TableNode;

public class ExpressionBuilder {
	private static final Pattern FIELD = Pattern.compile("\\[([^\\[\\]]+)\\]\\s*\\.\\s*\\[([^\\[\\]]+)\\]");

	public static Node parseExpression(String expression) {
		Node root = new Node(expression);
		Matcher m = FIELD.matcher(expression);
		while (m.find()) {
			TableNode table = new TableNode(m.group(1));
			table.addChild(new Node(m.group(2)));
			root.addChild(table);
		}
		return root;
	}
}
