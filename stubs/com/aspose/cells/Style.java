// Stand-in for Aspose.Cells' Style, over an Apache POI CellStyle.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.CellStyle;

public class Style {
	final CellStyle style;

	Style(CellStyle style) {
		this.style = style;
	}
}
