// Stand-in for the Quararix platform's column value types.
package quararix.util;

public enum ValueType {
	STRING, ASCII
}
