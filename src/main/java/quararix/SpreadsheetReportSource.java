/*
 * Turns a spreadsheet query into a workbook and delivers it to office documents as cell data,
 * word-processing tables, slide tables, images or embedded OLE bytes. open binds the query and
 * copies JSON parameter values onto the session's parameter panel. Each output method first calls
 * loadWorkbook if no workbook exists yet; loadWorkbook runs the query as an in-memory Excel
 * export. Results are cached per sheet name in three maps, so repeated calls for the same sheet
 * reuse the first result. When sheetName is empty, the workbook's active sheet is used.
 */
package quararix;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.Cells;
import com.aspose.cells.ImageFormat;
import com.aspose.cells.ImageOrPrintOptions;
import com.aspose.cells.PageSetup;
import com.aspose.cells.Range;
import com.aspose.cells.SheetRender;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.slides.ICell;
import com.aspose.slides.IRow;
import com.aspose.slides.IRowCollection;
import com.aspose.words.CompositeNode;
import com.aspose.words.ConvertUtil;
import com.aspose.words.Document;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.Shape;
import com.aspose.words.Table;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.fake.FakeHttpResponse;
import quararix.freequery.querydata.CellData;
import quararix.net.sf.json.JSONObject;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.spreadsheetreport.SpreadsheetErrorCode;
import quararix.spreadsheetreport.SpreadsheetReportModule;
import quararix.spreadsheetreport.core.SpreadsheetReportServlet;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

/**
 *
 * SpreadsheetReportSource
 * 电子表格数据源，获取电子表格的单元格数据
 *
 */
public class SpreadsheetReportSource extends RefreshableReportData implements
		TableHandler
{
	/**
	 * Set by open; getParameterPanel, loadWorkbook and close all need it, so open must run first.
	 */
	private SpreadsheetQuery query;
	/**
	 * Cell grid most recently built by getData; the same list is also stored in cellRowsBySheet.
	 */
	private List<List<CellData>> cellRows;
	/**
	 * Created lazily by loadWorkbook and then shared by every output method, so handle's in-place
	 * deletion of hidden rows affects later renders.
	 */
	private Workbook workbook;
	/**
	 * Tables most recently built by buildTables; refreshTable inserts deep clones of these.
	 */
	private List<Table> tables;

	//按Sheet名称缓存处理结果
	private Map<String, List<List<CellData>>> cellRowsBySheet;
	/**
	 * Keyed by sheet name; the stored tables are reused, so callers clone them before inserting
	 * them into a document.
	 */
	private Map<String, List<Table>> tablesBySheet;
	/**
	 * Keyed by sheet name joined with the image format, so PNG and EMF renders of one sheet are
	 * cached separately.
	 */
	private Map<String, ByteArrayOutputStream> imagesBySheet;

	//电子表格中的Sheet名称
	private String sheetName;
	//去除隐藏的行和列
	private boolean removeHidden;

	/**
	 * Sets the request flag, opens the query, then copies each JSON parameter whose name matches a
	 * panel parameter onto the panel.
	 */
	@Override
	public void open(String queryId)
	{
		OfficeReportModule.getInstance().getStateModule().getRequest().setAttribute("ssreport_included", Boolean.TRUE);
		// 打开电子表格查询实例
		query = SpreadsheetReportModule.getInstance().openQuery(queryId);

		// params is the inherited JSON array; entries without a matching panel parameter are
		// ignored.
		if (params != null && params.length() > 0)
		{
			IParameterPanel panel = this.getParameterPanel();
			for (int i = 0; i < params.length(); i ++)
			{

				JSONObject paramInfo = params.getJSONObject(i);
				String id = paramInfo.optString("id", null);
				String name = paramInfo.optString("name", null);
				// With no name, the text after the last dot of the id is used, e.g. id "q.region"
				// gives "region"; an id without a dot is used whole.
				if (name == null)
				{
					name = id.substring(id.lastIndexOf('.') + 1);
				}
				
				if (panel != null)
				{
					for (Iterator iter = panel.getParams().values().iterator(); iter.hasNext();)
					{
						IParameter param = (IParameter) iter.next();
						if (param.getName().equals(name))
						{
							// A missing displayValue falls back to the value, so the panel always
							// receives both.
							String value = paramInfo.optString("value");
							String displayValue = paramInfo.optString("displayValue", value);
							panel.setParameterValue(param.getId(), value, displayValue);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Releases the query by its client id; it does nothing if open never set a query.
	 */
	@Override
	public void close() {
		if (query != null)
		{
			SpreadsheetReportModule.getInstance().closeQuery(query.getClientId());
		}
	}

	/**
	 * Looks up the panel in the session under the query's panel client id, so it requires open to
	 * have run; the result can be null.
	 */
	@Override
	public IParameterPanel getParameterPanel()
	{
		return (IParameterPanel) OfficeReportModule.getInstance().getStateModule().getSessionAttribute(query.getParameterPanelClientId());
	}

	/**
	 * Builds a rectangular CellData grid covering the used range of the chosen sheet, fills merged
	 * areas, and caches the grid per sheet name.
	 */
	@Override
	public List<List<CellData>> getData()
	{
		if( workbook == null )
		{
			loadWorkbook();
		}
		if (StringUtil.isNullOrEmpty(sheetName))
		{
			sheetName = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex()).getName();
		}

		// An unknown sheet name falls back to the active sheet, but the cache key stays the
		// requested name.
		Worksheet sheet = workbook.getWorksheets().get(sheetName);
		if (sheet == null)
		{
			sheet = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex());
		}

		Cells cells = sheet.getCells();

		if (cellRowsBySheet == null)
		{
			cellRowsBySheet = new HashMap<String, List<List<CellData>>>();
		}
		else
		{
			// On a cache hit the stored grid is returned; with removeHidden a filtered copy is
			// returned instead, so the cached grid keeps every row and column.
			if (cellRowsBySheet.containsKey(sheetName))
			{
				List<List<CellData>> cRows = cellRowsBySheet.get(sheetName);
				if (removeHidden)
				{
					return copyWithoutHidden(cRows, cells);
				}
				return cRows;
			}
		}

		int minRow = cells.getMinRow();
		int minColumn = cells.getMinColumn();
		// Counts are inclusive spans, e.g. min row 2 and max row 5 give 4 rows; grid index 0 maps
		// to sheet row minRow.
		int rowsCount = cells.getMaxRow() + 1 - minRow;
		int columnsCount = cells.getMaxColumn() + 1 - minColumn;

		cellRows = new ArrayList<List<CellData>>(rowsCount);
		// 根据工作表的单元格构建cellRows
		for (int row = minRow; row < minRow + rowsCount; row++)
		{
			List<CellData> cacheRow = new ArrayList<CellData>();
			for (int column = minColumn; column < minColumn + columnsCount; column++)
			{
				CellData cacheCell = new CellData();
				Cell cell = cells.get(row, column);
				// Null cells still get a CellData entry, so every row has columnsCount entries.
				cacheCell.setValue(cell == null ? null : cell.getValue());
				cacheCell.setDisplayValue(cell == null ? null : cell.getDisplayStringValue());
				cacheRow.add(cacheCell);
			}
			cellRows.add(cacheRow);
		}

		// 处理合并单元格
		for (int row = minRow; row < minRow + rowsCount; row++)
		{
			for (int column = minColumn; column < minColumn + columnsCount; column++)
			{
				Cell cell = cells.get(row, column);
				// Only non-empty cells can be merge anchors; the empty cells inside a merged area
				// are skipped here and filled from their anchor.
				if(cell == null || cell.getValue() == null )
				{
					continue;
				}
				Range mergedRange = cell.getMergedRange();
				if (mergedRange == null)
					continue;
				Object value = cell == null ? null : cell.getValue();
				String displayValue = cell == null ? null : cell.getDisplayStringValue();
				// 将合并区域左上角单元格的值填充到合并区域内的所有单元格
				int mergedRowsCount = mergedRange.getRowCount();
				int mergedColumnsCount = mergedRange.getColumnCount();
				// The fill is clipped to the grid: an anchor at grid row 3 of a 5-row grid with a
				// 4-row merge fills only rows 3 and 4; columns are clipped per row below.
				mergedRowsCount = Math.min(mergedRowsCount, cellRows.size() - (row - minRow));
				for (int r = 0; r < mergedRowsCount; r++)
				{
					List<CellData> cRow = cellRows.get(row - minRow + r);
					for (int c = 0; c < mergedColumnsCount; c++)
					{
						if (column - minColumn + c < cRow.size())
						{
							CellData cc = cRow.get(column - minColumn + c);
							// Every covered cell is marked non-null and receives the anchor's
							// value and display text.
							cc.setNull(false);
							cc.setValue(value);
							cc.setDisplayValue(displayValue);
						}
					}
				}
			}
		}

		// 添加数据
		cellRowsBySheet.put(sheetName, cellRows);

		if (removeHidden)
		{
			return copyWithoutHidden(cellRows, cells);
		}
		return cellRows;
	}

	/**
	 * 拷贝列表和单元格，去除隐藏的行和列
	 */
	private List<List<CellData>> copyWithoutHidden(List<List<CellData>> cellRows, Cells cells)
	{
		if (cellRows == null)
			return cellRows;

		//需要拷贝，否则会破坏缓存的内容
		List<List<CellData>> newCellRows = new ArrayList<List<CellData>>(cellRows.size());
		// Only the row lists are new; the CellData objects are shared with the cache, so changing
		// one alters the cached cell.
		for (int i = 0; i < cellRows.size(); i++)
		{
			List<CellData> newRow = new ArrayList<CellData>();
			newRow.addAll(cellRows.get(i));
			newCellRows.add(newRow);
		}

		int minRow = cells.getMinRow();
		int minColumn = cells.getMinColumn();
		int rowsCount = cells.getMaxRow() + 1 - minRow;
		int columnsCount = cells.getMaxColumn() + 1 - minColumn;

		if (removeHidden)
		{
			// Rows are removed from the bottom up, so removing one does not shift the indices of
			// rows still to be checked; the hidden test uses sheet row index row + minRow.
			for (int row = rowsCount - 1; row >= 0; row--)
			{
				if (cells.getRows().get(row + minRow).isHidden())
				{
					if (newCellRows.size() > row - minRow)
						newCellRows.remove(row);
				}
			}
			// Columns are also removed right to left, from every copied row that is long enough.
			for (int column = columnsCount - 1; column >= 0; column--)
			{
				if (cells.getColumns().get(column + minColumn).isHidden())
				{
					for (int row = 0; row < newCellRows.size(); row++)
					{
						if (newCellRows.get(row).size() > column)
							newCellRows.get(row).remove(column);
					}
				}
			}
		}
		return newCellRows;
	}

	/**
	 * 删除隐藏的行和列
	 */
	private void deleteHiddenRowsAndColumns( Cells cells)
	{
		if (cells == null)
			return;
		
		int minRow = cells.getMinRow();
		int minColumn = cells.getMinColumn();
		int rowsCount = cells.getMaxRow() + 1 - minRow;
		int columnsCount = cells.getMaxColumn() + 1 - minColumn;

		if (removeHidden)
		{
			// Deletion runs from the last index down because each deleteRow or deleteColumn shifts
			// the following rows or columns up or left.
			for (int row = rowsCount - 1; row >= 0; row--)
			{
				if (cells.getRows().get(row + minRow).isHidden())
				{
					cells.deleteRow(row + minRow);
				}
			}
			for (int column = columnsCount - 1; column >= 0; column--)
			{
				if (cells.getColumns().get(column + minColumn).isHidden())
				{
					cells.deleteColumn(column + minColumn);
				}
			}
		}
	}

	/**
	 * Only ensures the workbook and builds (or fetches cached) tables for the document; it does
	 * not change the document.
	 */
	@Override
	public boolean refreshDocument(Document document)
	{
		if( workbook == null )
		{
			loadWorkbook();
		}

		tables = buildTables(document);
		return true;
	}

	/**
	 * Replaces all children of the table's parent with one clone of each built table, each
	 * followed by an empty paragraph holding one run.
	 */
	@Override
	public boolean refreshTable(Table node)
	{
		try
		{
			Document doc = (Document) node.getDocument();

			if( workbook == null )
			{
				loadWorkbook();
			}

			tables = buildTables(doc);

			// 用生成的表格替换原节点内容，每个表格后追加一个空段落
			CompositeNode parent = node.getParentNode();
			// Alignment is read before the parent is emptied and is then applied to every inserted
			// clone.
			int parentAlignment = node.getAlignment();
			parent.removeAllChildren();

			Table cacheTable;
			for (int i = 0; i < tables.size(); i++)
			{
				// Cloning is needed because the built tables are cached in tablesBySheet and
				// returned again on later calls.
				cacheTable = (Table) tables.get(i).deepClone(true);
				cacheTable.setAlignment(parentAlignment);
				parent.appendChild(cacheTable);
				Paragraph p = new Paragraph(doc);
				p.appendChild(new Run(doc));
				parent.appendChild(p);
			}

			return true;
		}catch (Exception e)
		{
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
	}

	/**
	 * Builds word-processing tables for the selected sheet with WorksheetTableBuilder, or returns
	 * the cached list for that sheet name.
	 */
	private ArrayList buildTables(Document document)
	{
		if (StringUtil.isNullOrEmpty(sheetName))
		{
			sheetName = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex()).getName();
		}
		if (tablesBySheet == null)
		{
			tablesBySheet = new HashMap<String, List<Table>>();
		}
		else
		{
			if (tablesBySheet.containsKey(sheetName))
			{
				return (ArrayList)tablesBySheet.get(sheetName);
			}
		}
		try
		{
			Worksheet sheet = workbook.getWorksheets().get(sheetName);
			if (sheet == null)
			{
				sheet = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex());
			}

			Cells cells = sheet.getCells();
			Range range = cells.getMaxDisplayRange();

			// Data extents are compared with the display range; a mismatch means formatting alone
			// stretched the display range past the data.
			int maxRow = cells.getMaxDataRow();
			int maxCol = cells.getMaxDataColumn();

			//空单元格由于style的影响getMaxDisplayRange会返回最后样式单元格，设置最后一个单元格设置为空字符串
			if (!((maxRow + 1 == range.getRowCount()) && (maxCol + 1 == range.getColumnCount())))
			{
				Cell lastCell = cells.get(range.getRowCount() - 1, range.getColumnCount() - 1);
				if (lastCell.getValue() == null)
				{
					lastCell.setValue("");
				}
			}
			PageSetup pageSetup = sheet.getPageSetup();

			WorksheetTableBuilder builder = new WorksheetTableBuilder(query.getSettings());
			builder.prepare(sheet);

			// Page margins in inches become point padding for the builder, e.g. a 0.75 inch margin
			// gives 54 points.
			double leftPadding = ConvertUtil.inchToPoint(pageSetup.getLeftMarginInch());
			double rightPadding = ConvertUtil.inchToPoint(pageSetup.getRightMarginInch());
			builder.setPadding(leftPadding, rightPadding);

			ArrayList cacheTables = builder.buildTables(sheet, document);
			tablesBySheet.put(sheetName, cacheTables);

			return cacheTables;
		}
		catch (Exception createTableErr)
		{
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, createTableErr);
		}
	}

	/**
	 * 执行query并导出为excel，生成workbook。（方便后面sheet相关的操作）
	 */
	public void loadWorkbook()
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FakeHttpResponse res = new FakeHttpResponse(os);

			IParameterPanel panel = this.getParameterPanel();
			if (panel != null)
			{
				for (int i = 0; i < params.length(); i ++)
				{
					JSONObject paramInfo = params.getJSONObject(i);
					String name = paramInfo.optString("name", null);
					if (name == null)
					{
						String id = paramInfo.optString("id", null);
						name = id.substring(id.lastIndexOf('.') + 1);
					}
					// Here the panel map key is passed as the parameter id, while open passes
					// param.getId().
					for (Iterator iter = panel.getParams().entrySet().iterator(); iter.hasNext();)
					{
						Map.Entry<String, IParameter> value = (Map.Entry<String, IParameter>)iter.next();
						IParameter param = value.getValue();
						if (param.getName().equals(name))
						{
							String v = paramInfo.optString("value", null);
							String displayValue = paramInfo.optString("displayValue", v);
							panel.setParameterValue(value.getKey(), v, displayValue);
							break;
						}
					}
				}
			}


			SpreadsheetReportServlet service = new SpreadsheetReportServlet();
			service.execute(res, query.getId(), params.toString(), query.getClientId(), null, null, "EXCEL2007", null, null, new ServletCallback(null, null));
			
			// The workbook comes from the query's export result bytes, not from the response
			// stream os.
			workbook = new Workbook(new ByteArrayInputStream(query.getExportResult().getBytes()));
		}
		catch(Exception err)
		{
			// Any failure while executing or parsing is wrapped as a spreadsheet error, and
			// workbook stays null.
			throw new QuararixException(SpreadsheetErrorCode.SPREADSHEET_ERROR, err);
		}
	}

	@Override
	public boolean ensureLoaded()
	{
		if (workbook == null)
		{
			loadWorkbook();
		}
		return true;
	}

	/**
	 * Finds the content control whose tag value equals title in the host's XML and refreshes its
	 * embedded OLE preview image and data; returns false if no tag matches.
	 */
	@Override
	public boolean refreshShape(Shape shape)
	{
		org.w3c.dom.Document dom = ((DocContentParser) host).getDocument();
		String nodeName = dom.getDocumentElement().getNodeName();
		// The root element's namespace prefix, e.g. "w:" from "w:document", is reused for every
		// element and attribute name searched below.
		String prefix = "";
		if (nodeName.contains(":"))
		{
			int index = nodeName.indexOf(':');
			prefix = nodeName.substring(0, index +1);
		}

		// 定位要替换的字段
		NodeList nodes = dom.getElementsByTagName(prefix + "tag");
		for(int i=0, j=nodes.getLength(); i<j; ++i)
		{
			Element node = (Element)nodes.item(i);
			String nodeVal = node.getAttribute(prefix + "val");
			if (title.equals(nodeVal))
			{
				Element parentNode = (Element)node.getParentNode();
				// Only a tag inside sdtPr inside sdt is accepted; other matching tags are skipped
				// and the search continues.
				if (parentNode.getNodeName().equals(prefix + "sdtPr"))
				{
					parentNode = (Element)parentNode.getParentNode();
					if (parentNode.getNodeName().equals(prefix + "sdt"))
					{
						// 表格
						Element sdtContent = XmlUtility.getChildElementByTagName(parentNode, prefix + "sdtContent");
						Element paragraph = XmlUtility.getChildElementByTagName(sdtContent, prefix + "p");
						Element run = null;
						// The run is taken from the first paragraph of the content, or directly
						// from the content when it has no paragraph.
						if(paragraph == null)
						{
							run = XmlUtility.getChildElementByTagName(sdtContent, prefix + "r");
						}
						else
						{
							run = XmlUtility.getChildElementByTagName(paragraph, prefix + "r");
						}
						Element object = XmlUtility.getChildElementByTagName(run, prefix + "object");
						//元素节点提取
						Element shapeNode = XmlUtility.getChildElementByTagNameSuffix(object, "shape");
						Element imagedataNode = XmlUtility.getChildElementByTagNameSuffix(shapeNode, "imagedata");
						// The image relationship id finds the preview picture file; the OLE
						// relationship id is read and passed along too.
						String shapeRelationId = XmlUtility.getAttributeByNameSuffix(imagedataNode, "id");
						
						Element olenode = XmlUtility.getChildElementByTagNameSuffix(object, "OLEObject");
						String oleRelationId = XmlUtility.getAttributeByNameSuffix(olenode, "id");
						
						storeOleObject(shapeNode, shapeRelationId, olenode, oleRelationId);
						
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Writes the sheet preview as PNG over the image file the shape points to, and stores the
	 * workbook bytes under title + "_OLE" in the host's pending entries.
	 */
	private void storeOleObject(Element shape, String shapeRelationId, Element ole, String oleRelationId)
	{
		try
		{
			Map<String, byte[]> imageData = ((DocContentParser) host).getPendingEntries(); //keys:"word/media/"+imageFileName，value:图片的byte[]
			Map<String, String> imageFileNames = ((DocContentParser) host).getRelationTargets();//keys:rId，value:imageFileName
			if( workbook == null )
			{
				loadWorkbook();
			}
			//生成预览图
			ByteArrayOutputStream pngImage = renderPng(shape);
			String imageFileName = imageFileNames.get(shapeRelationId);
			imageData.put("word/media/" + imageFileName, pngImage.toByteArray());
			ByteArrayOutputStream oleStream = new ByteArrayOutputStream();
			
			//生成ole对象对应的文件
			String progID = ole.getAttribute("ProgID");//$NON-NLS-1$
			// The save format code is chosen by the OLE ProgID: one code for ProgIDs starting with
			// "Excel.Sheet.8", another for every other ProgID.
			if (progID != null && progID.startsWith("Excel.Sheet.8"))
			{
				// 生成excel旧版本
				workbook.save(oleStream, 5);
				imageData.put(title + "_OLE", oleStream.toByteArray());//$NON-NLS-1$
			}
			else
			{
				// 生成excel新版本
				workbook.save(oleStream, 6);
				imageData.put(title + "_OLE", oleStream.toByteArray());//$NON-NLS-1$
			}
		}catch(Exception e)
		{
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}	
	}
	
	/**
	 * 转换为excel
	 */
	public byte[] toExcelBytes()
	{

		try
		{
			if( workbook == null )
			{
				loadWorkbook();
			}

			ByteArrayOutputStream excelStream = new ByteArrayOutputStream();
			workbook.save(excelStream, 6);

			return excelStream.toByteArray();
		} catch (Exception renderErr)
		{
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, renderErr);
		}
	}

	/**
	 * Renders the selected sheet as EMF without changing any element style; the result is cached
	 * like every other render.
	 */
	public byte[] toEmfBytes()
	{
		try
		{
			if( workbook == null )
			{
				loadWorkbook();
			}
			return renderImage(null, ImageFormat.getEmf()).toByteArray();
		}catch(Exception e)
		{
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
	}

	private ByteArrayOutputStream renderPng(Element ole) throws Exception, IOException
	{
		return renderImage(ole, ImageFormat.getPng());
	}

	/**
	 * Renders the selected sheet's print area to an image, resizing the given element's style to
	 * the sheet's pixel size; results are cached by sheet name and format.
	 */
	private ByteArrayOutputStream renderImage(Element ole, ImageFormat imageFormat) throws Exception,
			IOException
	{
		if (StringUtil.isNullOrEmpty(sheetName))
		{
			sheetName = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex()).getName();
		}
		if (imagesBySheet == null)
		{
			imagesBySheet = new HashMap<String, ByteArrayOutputStream>();
		}
		else
		{
			// A cache hit returns a fresh stream holding a copy of the cached bytes.
			if (imagesBySheet.containsKey(sheetName + imageFormat))
			{
				ByteArrayOutputStream retStream = new ByteArrayOutputStream();
				retStream.write(imagesBySheet.get(sheetName + imageFormat).toByteArray());
				return retStream;
			}
		}

		ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
		ImageOrPrintOptions imageSaveOptions = new ImageOrPrintOptions();
		imageSaveOptions.setImageFormat(imageFormat);
		imageSaveOptions.setOnlyArea(true);

		Worksheet sheet = workbook.getWorksheets().get(sheetName);
		if (sheet == null)
		{
			sheet = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex());
		}
		Cells cells = sheet.getCells();

		imageSaveOptions.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// System setting for text anti-aliasing: "OFF" or "ON" select that mode, and any other
		// value, including none, selects GASP.
		String antiAlias = SpreadsheetReportModule.getInstance().getSystemConfigService().getValue("SPREAD_SHEET_REPORT_ANTI_ALIAS");
		if ("OFF".equals(antiAlias))
		{
			imageSaveOptions.setRenderingHint(
					RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		else if("ON".equals(antiAlias))
		{
			imageSaveOptions.setRenderingHint(
					RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		else
		{
			imageSaveOptions.setRenderingHint(
					RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		}
		SheetRender render = new SheetRender(sheet, imageSaveOptions);
		CellArea[] pageBreaks  = sheet.getPrintingPageBreaks(imageSaveOptions);
		
		int columnCount = cells.getMaxDisplayRange().getColumnCount();
		int rowCount = cells.getMaxDisplayRange().getRowCount();
		int[] cols = new int[columnCount+2];
		int[] rows = new int[rowCount+2];
	    // Prefix sums of pixel sizes: rows[i] is the top of row i-1's successor, e.g. heights 20,
	    // 20, 15 give 0, 20, 40, 55.
	    for(int i = 0; i <= rowCount; i++)
	      rows[i+1] = rows[i] + cells.getRowHeightPixel(i);
	    for(int i = 0; i <= columnCount; i++)
	      cols[i+1] = cols[i] + cells.getColumnWidthPixel(i);
	    
	    // The totals include one row and one column past the display range, because the loops run
	    // up to and including rowCount and columnCount.
	    int width = cols[columnCount+1];
	    int height = rows[rowCount+1];
	    
	    //根据表格的像素宽高重新设置OLE元素样式中的宽度和高度（pt）
	    if( ole != null )
	    {
		    String style = ole.getAttribute("style");
		    if (!StringUtil.isNullOrEmpty(style))
		    {
		    	StringBuilder sb = new StringBuilder();
		    	List<String> styles = StringUtil.split(style, ";");
		    	for (String s : styles)
		    	{
		    		// Only width and height entries are replaced, as pixel sizes divided by the
		    		// fixed constants shown; other style entries are kept in order.
		    		if (s.trim().startsWith("width:"))
		    		{
		    			double newWidth = (double)width / 2.7058;
		    			sb.append("width:").append(newWidth).append("pt;");
		    		}
		    		else if (s.trim().startsWith("height:"))
		    		{
		    			double newHeight = (double)height / 2.64;
		    			sb.append("height:").append(newHeight).append("pt;");
		    		}
		    		else
		    		{
		    			sb.append(s).append(';');
		    		}
		    	}
		    	ole.setAttribute("style", sb.toString());
		    }
	    }
	    
		// A single page renders straight into the stream; several pages are drawn onto one large
		// image.
		if (pageBreaks.length == 1)
			render.toImage(0, imageStream);
		else
		{
			// 多页时将各页绘制到同一张图片上
			BufferedImage image = new BufferedImage(cols[cols.length-1]+1, rows[rows.length-1]+1, BufferedImage.TYPE_4BYTE_ABGR);
			
			Graphics g = image.getGraphics();
			PageSetup pageSetup = sheet.getPageSetup();
			String titleColumns = pageSetup.getPrintTitleColumns();
			String titleRows = pageSetup.getPrintTitleRows();
			
			int titleColumnsWidth = 0, titleRowsHeight = 0;
			if (!StringUtil.isNullOrEmpty(titleRows))
			{
				int colon = titleRows.indexOf(':');
				
				// Print title rows such as "$1:$3" give rows 1 to 3; their heights are summed with
				// zero-based indices 0 to 2.
				int fromRow = Integer.parseInt(titleRows.substring(1,colon));
				int toRow = Integer.parseInt(titleRows.substring(colon+2));
				
				for (int i=fromRow;i<=toRow;i++)
				{
					titleRowsHeight += cells.getRowHeightPixel(i-1);
				}
			}
			if (!StringUtil.isNullOrEmpty(titleColumns))
			{
				int colon = titleColumns.indexOf(':');
				
				// Print title columns such as "$A:$B" are turned into references like "A1" and
				// "B1" so the parser yields their column indices.
				int fromCol = CellReferenceParser.parse(titleColumns.substring(1,colon)+"1").getColumn();
				int toCol = CellReferenceParser.parse(titleColumns.substring(colon+2)+"1").getColumn();
				for (int i=fromCol;i<=toCol;i++)
				{
					titleColumnsWidth += cells.getColumnWidthPixel(i);
				}
			}
			
			
			for (int i=0, n=pageBreaks.length; i<n ;i++)
			{
				CellArea pageBreak = pageBreaks[i];
				// Each page is drawn at the pixel offset of its first row and column within the
				// combined image.
				Graphics2D g2d = (Graphics2D)g.create(cols[pageBreak.StartColumn],rows[pageBreak.StartRow],image.getWidth(),image.getHeight());
				if (pageBreak.StartColumn != 0)
				{
					// Pages that do not start at column 0 or row 0 repeat the print titles, so
					// their origin moves back by the title width or height and the titles are
					// drawn over space left of or above the page.
					g2d = (Graphics2D)g2d.create(-titleColumnsWidth,0,image.getWidth(),image.getHeight());
				}
				if (pageBreak.StartRow != 0)
				{
					g2d = (Graphics2D)g2d.create(0,-titleRowsHeight,image.getWidth(),image.getHeight());
				}
				render.toImage(i,g2d);
			}
			
			ImageIO.write(image, "PNG", imageStream);
			
		}

		// The stream returned here is the same object stored in the cache.
		imagesBySheet.put(sheetName + imageFormat, imageStream);
		return imageStream;
	}

	/**
	 * chartIndex is ignored; the selected sheet's PNG render is returned.
	 */
	@Override
	public byte[] getChartImage(int chartIndex)
	{
		try
		{
			if( workbook == null )
			{
				loadWorkbook();
			}
			return renderPng(null).toByteArray();
		}catch(Exception e)
		{
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
	}

	/** 通过合并单元格填充PPT表格
	 * @param table
	 */
	@Override
	public void handle(com.aspose.slides.Table table)
	{
		IRowCollection rows = table.getRows();
		Cells cells = workbook.getWorksheets().get(workbook.getWorksheets().getActiveSheetIndex()).getCells();
		// The minimums are read before hidden rows and columns are deleted, and those deletions
		// change the worksheet for every later use.
		int minRow = cells.getMinRow();
		int minColumn = cells.getMinColumn();
		
		//删除隐藏的行和列
		if (removeHidden)
		{
			deleteHiddenRowsAndColumns(cells);
		}

		// 处理合并单元格
		ArrayList mergedCells = cells.getMergedCells();
		final int MAX_ROWCOUNT = 74;
		// All spans in the slide table are split first, so merges copied from the sheet start from
		// an unmerged grid.
		for (int i = 0; i < rows.size(); i++)
		{
			IRow row = rows.get_Item(i);
			for (int c = 0; c < row.size(); c++)
			{
				ICell cell = row.get_Item(c);
				if (cell.getRowSpan() > 1)
				{
					cell.splitByRowSpan(1);
				}
				if (cell.getColSpan() > 1)
				{
					cell.splitByColSpan(1);
				}
			}
		}

		if (mergedCells != null)
		{
			for (Iterator iter = mergedCells.iterator(); iter.hasNext();)
			{
				CellArea range = (CellArea)iter.next();
				// Only areas whose first and last rows are at most 74 rows after minRow are
				// merged, i.e. the first 75 rows.
				if (range.StartRow >= minRow && range.StartColumn >= minColumn
						&& (range.StartRow - minRow) <= MAX_ROWCOUNT
						&& (range.EndRow - minRow) <= MAX_ROWCOUNT) // 最多处理75行
				{
                    // Areas that reach past the slide table's rows or columns are skipped, since
                    // mergeCells needs both corners to exist.
                    if (rows.size() <= range.StartRow - minRow || rows.size() <= range.EndRow - minRow)
                        continue;
					IRow startRow = rows.get_Item(range.StartRow - minRow);
                    if (startRow.size() <= range.StartColumn - minColumn)
                        continue;
					ICell startCell = startRow.get_Item(range.StartColumn - minColumn);
					// The start cell's text is read before merging and is written back onto the
					// merged cell.
					String value = startCell.getTextFrame().getText();
                    IRow endRow = rows.get_Item(range.EndRow - minRow);
                    if (endRow.size() <= range.EndColumn - minColumn)
                    {
                        continue;
                    }
					ICell endCell = endRow.get_Item(range.EndColumn - minColumn);
					//表格合并单元格,第一个参数是要合并到的单元格,不能大于表格的大小
					table.mergeCells(startCell, endCell, true).getTextFrame().setText(value);
				}
			}
		}
	}

	@Override
	public int getHeaderCount() {
		return 0;
	}

	//设置要处理的Sheet名称
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * 去除隐藏的列和行
	 * @param removeHidden
	 */
	public void setRemoveHidden(boolean removeHidden)
	{
		this.removeHidden = removeHidden;
	}
}
