/*
 * Fills a PowerPoint template with report data and saves it in the requested output form. export
 * buffers the uploaded stream, checks that it starts like a zip package, and takes the binding XML
 * either from the resource or from the package's customXml/item1.xml entry. exportPresentation
 * walks that XML's ImportResourceTree. Each outer Node loads a report into the inherited
 * reportHandler, and each inner Node names a shape that fillShape sends, by displayType, to a
 * table, chart, picture, text or embedded-object filler. The output files in tempDir are then
 * gathered into the resource's byte map, and the encoded main file name is returned.
 */
package quararix;

import com.aspose.cells.Cells;
import com.aspose.cells.Row;
import com.aspose.cells.RowCollection;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.slides.AutoShape;
import com.aspose.slides.Chart;
import com.aspose.slides.ChartTypeCharacterizer;
import com.aspose.slides.ICell;
import com.aspose.slides.IChartData;
import com.aspose.slides.IChartDataCell;
import com.aspose.slides.IChartDataPointCollection;
import com.aspose.slides.IChartSeriesCollection;
import com.aspose.slides.IPPImage;
import com.aspose.slides.IParagraphCollection;
import com.aspose.slides.IPortionCollection;
import com.aspose.slides.IRow;
import com.aspose.slides.IRowCollection;
import com.aspose.slides.IShape;
import com.aspose.slides.IShapeCollection;
import com.aspose.slides.ISlide;
import com.aspose.slides.ISlideCollection;
import com.aspose.slides.OleObjectFrame;
import com.aspose.slides.PictureFrame;
import com.aspose.slides.Presentation;
import com.aspose.slides.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import quararix.freequery.querydata.CellData;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;
import quararix.util.CommonUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class PowerPointReportExporter extends OfficeReportImporter2 {
  /**
   * Stores the resource and query parameters in inherited fields before anything else;
   * exportPresentation later reads reportModel for the output name and the resource byte map.
   */
  public String export(InputStream report, OfficeReportResource resource, String exportType, String queryParams, boolean isPreview) throws Exception {
    reportModel = resource;
    parametersJson = queryParams;

    //将pptx读入内存
    ByteArrayOutputStream bas = new ByteArrayOutputStream();
    // Reads the whole stream into memory so the same bytes can be scanned for the custom XML and
    // opened again by Presentation; a read of 0 bytes keeps the loop going, and only -1 ends it.
    byte[] buffer = new byte[4096];
    int len;
    while ((len = report.read(buffer)) >= 0)
      bas.write(buffer, 0, len);

    byte[] pptxData = bas.toByteArray();

    // An empty upload fails with EXECUTE_ERROR before any format check.
    if (pptxData.length == 0)
      throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR).setDetail("Stream is empty");

    // A pptx is a zip package, whose data begins with the letters PK; only the first byte is
    // tested here.
    if (pptxData[0] != 'P') {
      throw new QuararixException(OfficeReportErrorCode.WORD_FORMAT_UNKOWN).setDetail("Not pptx");
    }

    InputStream pptxInputStream = new ByteArrayInputStream(pptxData);
    Document document = null;
    // XML stored on the resource takes priority. Otherwise the package is scanned entry by entry
    // for customXml/item1.xml, and document stays null if there is no such entry, so
    // exportPresentation fills nothing and only saves.
    if (StringUtil.isNullOrEmpty(resource.getCustomXml())) {
      ZipInputStream zipInputStream = new ZipInputStream(pptxInputStream);
      ZipEntry entry = zipInputStream.getNextEntry();
      while (entry != null) {
        String entryName = entry.getName();
        if (entryName.equals("customXml/item1.xml")) {
          // The parser reads from the zip stream while it is positioned on this entry, which is
          // why the loop stops right after it.
          document = XmlUtility.parse(zipInputStream);
          break;
        }
        zipInputStream.closeEntry();
        entry = zipInputStream.getNextEntry();
      }
    } else {
      document = XmlUtility.parse(resource.getCustomXml());
    }
    // A fresh stream over the buffered bytes is used because pptxInputStream may already have been
    // partly consumed by the zip scan.
    return exportPresentation(new Presentation(new ByteArrayInputStream(pptxData)), exportType, document, isPreview);
  }

  /**
   * Returns the URL-encoded name of the main output file; isHtml and contentDisposition are set by
   * the save branches and read by the finally block.
   */
  private String exportPresentation(Presentation pres, String exportType, Document document, boolean isPreview) throws Exception {
    String fileName = null;
    String contentDisposition = null;
    boolean isHtml = false;

    try {
      //先遍历一遍文档，找出需要查询的节点
      Node node = null;
      if (document != null) {
        // The tree's first child may be a whitespace text node, so the loop below acts only on
        // element nodes named Node.
        Element reportTree = XmlUtility.getChildElementByTagName(document.getDocumentElement(), "ImportResourceTree");
        if (reportTree != null)
          node = reportTree.getFirstChild();
      }

      //查询结果
      Map<String, IShape> shapeMap = null;
      while (node != null) {
        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Node")) {
          Element refResNode = (Element)node;
          // Each outer Node loads one report into the handler, and its inner Node children are the
          // shapes filled from that report; cleanupRequest sits in finally so it runs after every
          // outer node, even when filling a shape throws.
          loadReportById(refResNode.getAttribute("nodeId"));
          try {
            Node chartNode = node.getFirstChild();
            while (chartNode != null) {
              if (chartNode.getNodeType() == Node.ELEMENT_NODE && chartNode.getNodeName().equals("Node")) {
                Element chartElem = (Element)chartNode;
                String bkName = chartElem.getAttribute("bookmarkName");

                // The map is built once, on first need, and reused for all later nodes; a tree
                // with no inner nodes never walks the slides.
                if (shapeMap == null)
                  shapeMap = mapShapesByName(pres);

                // A shape is matched when its name equals bookmarkName; an unmatched name is
                // skipped without error.
                IShape shape = shapeMap.get(bkName);
                if (shape != null) {
                  // The bookmark name is set as the handler's title before the shape is filled.
                  reportHandler.setTitle(bkName);
                  //将图表数据填入到ppt里面
                  fillShape(pres, chartElem, shape);
                }
              }

              chartNode = chartNode.getNextSibling();
            }
          }
          finally {
            cleanupRequest();
          }
        }

        node = node.getNextSibling();
      }
      //保存输出文件
      if (StringUtil.isNullOrEmpty(exportType) || "refresh".equals(exportType)) {
        if (isPreview) {
          isHtml = true;
          fileName = "index.html";
          pres.save(new File(tempDir, "index.html").getCanonicalPath(), 13);
        }
        else {
          fileName = "index.pdf";
          pres.save(new File(tempDir, "index.pdf").getCanonicalPath(), 1);
        }
      }
      else if (exportType.equals("POWERPOINT")) {
        // The alias, when present, is used over the report name for the download file name.
        String reportName = reportModel.getAlias();
        if (StringUtil.isNullOrEmpty(reportName))
          reportName = reportModel.getName();

        fileName = reportName + ".pptx";
        contentDisposition = reportName + ".pptx";
        pres.save(new File(tempDir, reportName + ".pptx").getCanonicalPath(), 3);
      }
      else if (exportType.equals("PDF") || exportType.equals("PRINT")) {
        String reportName = reportModel.getAlias();
        if (StringUtil.isNullOrEmpty(reportName))
          reportName = reportModel.getName();

        fileName = reportName + ".pdf";
        // PRINT produces the same PDF as PDF but sets no contentDisposition, so no attachment
        // header entry is added for it.
        if (exportType.equals("PDF"))
          contentDisposition = reportName + ".pdf";

        pres.save(new File(tempDir, reportName + ".pdf").getCanonicalPath(), 1);
      }
      else if ((exportType.equals("HTML"))) {
        // HTML output can leave several files in tempDir, so packageOutput either renames the
        // single file or zips them all, and its result becomes the name sent.
        pres.save(new File(tempDir, "index.html").getCanonicalPath(), 13);
        fileName = packageOutput(tempDir);
        contentDisposition = fileName;
      }
    }
    finally {
      // Runs even when filling fails: the presentation is disposed, and the resource's byte map is
      // cleared and then refilled from tempDir through collectFiles.
      pres.dispose();
      Map<String, byte[]> files = reportModel.getResourceBytes();
      files.clear();
      StringBuilder sbPath = new StringBuilder();
      collectFiles(files, tempDir, sbPath);

      // The current request's User-Agent decides whether an HTML preview gets a wrapper page.
      HttpServletRequest request = OfficeReportModule.getInstance().getStateModule().getRequest();
      String ua = request.getHeader("User-Agent");

      // For such browsers the returned name becomes ie.html, a page linking to index.html; the
      // timestamp query makes each link distinct, and the ${...} placeholder is replaced with text
      // for the user's locale.
      if (isHtml && isLegacyInternetExplorer(ua)) {
        fileName = "ie.html";
        String html = "<html><body><a target='_blank' href='index.html?" + System.currentTimeMillis() + "'>${Clickheretojumptothecorrespondingpage}</a>";
        html = StringUtil.replaceLanguage(html, CommonUtil.getInstance().getUserLocale(request));
        files.put(fileName, html.getBytes("UTF-8"));
      }

      // The header value is stored in the same map as the files; a name such as Sales Q1.pdf is
      // encoded, giving attachment;filename=Sales+Q1.pdf.
      if (contentDisposition != null)
        files.put("Content-Disposition", ("attachment;filename=" + URLEncoder.encode(contentDisposition, "UTF-8")).getBytes("UTF-8"));

      tempDir.delete();
      // For real exports, the main file's bytes are also placed under the key attachment.
      if (!StringUtil.isNullOrEmpty(exportType) && !"refresh".equals(exportType)) {
        files.put("attachment", files.get(fileName));
      }
    }

    return URLEncoder.encode(fileName, "UTF-8");
  }

  /**
   * Returns the name of the file the client downloads. With exactly one file in the folder, that
   * file is renamed to the report name plus .html. Otherwise the whole folder is zipped, with
   * paths relative to baseFolder, into a temporary archive that is then moved into the folder as
   * the report name plus .zip.
   */
  private String packageOutput(File baseFolder) throws IOException {
    File[] files = baseFolder.listFiles();
    String reportName = reportModel.getAlias();
    if (StringUtil.isNullOrEmpty(reportName))
      reportName = reportModel.getName();
    // 只有一个文件时直接改名，有多个文件时需要压缩
    if (files.length == 1) {
      files[0].renameTo(new File(baseFolder, reportName + ".html"));
      return reportName + ".html";
    }
    // Creating the archive outside baseFolder keeps it out of the listing that is being zipped.
    File zipFile = File.createTempFile("WordReport", ".zip");
    ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
    StringBuilder sbPath = new StringBuilder();
    try {
      zipDirectory(zipOutputStream, baseFolder, sbPath);
    }
    finally {
      zipOutputStream.close();
    }
    zipFile.renameTo(new File(baseFolder, reportName + ".zip"));
    return reportName + ".zip";
  }

  /**
   * Adds every file under baseFolder recursively; sbPath holds the relative entry path, and each
   * branch cuts it back to oldLength so siblings do not inherit earlier names. For sub/a.png the
   * buffer grows to sub/ and then sub/a.png, and is cut back after each step. Directories get no
   * entry of their own.
   */
  private void zipDirectory(ZipOutputStream zipOutputStream, File baseFolder, StringBuilder sbPath) throws IOException {
    File[] files = baseFolder.listFiles();
    // listFiles returns null when the path is not a readable directory, and that case adds
    // nothing.
    if (files == null)
      return;
    int oldLength = sbPath.length();

    for (File file : files) {
      if (file.isDirectory()) {
        sbPath.append(file.getName()).append('/');
        zipDirectory(zipOutputStream, file, sbPath);
        sbPath.setLength(oldLength);
      }
      else {
        sbPath.append(file.getName());
        zipOutputStream.putNextEntry(new ZipEntry(sbPath.toString()));
        byte[] buff = new byte[4096];
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
          int len;
          // Copies in 4096-byte chunks until read returns -1 at end of file.
          while ((len = fileInputStream.read(buff)) > 0) {
            zipOutputStream.write(buff, 0, len);
          }
        }
        finally {
          fileInputStream.close();
        }
        zipOutputStream.closeEntry();

        sbPath.setLength(oldLength);
      }
    }
  }

  /**
   * Counts as legacy a missing User-Agent, any MSIE token, a TRIDENT/ token together with
   * COMPATIBLE, or a Trident version below 7. For ...TRIDENT/7.0; RV:11.0 the version is 7.0,
   * which is not below 7, so the result is false; TRIDENT/6.0 gives true.
   */
  private boolean isLegacyInternetExplorer(String ua) {
    if (ua == null)
      return true;
    ua = ua.toUpperCase();
    // ie <= 10
    if (ua.contains("MSIE"))
      return true;
    // ie >= 11
    int offset = ua.indexOf("TRIDENT/");
    // The test is offset > 0, so a header that begins with TRIDENT/ is not examined here.
    if (offset > 0) {
      // 兼容模式
      if (ua.contains("COMPATIBLE")) {
        return true;
      }
      // Collects the digits and dots after TRIDENT/ and keeps at most major.minor: 7.0.1 becomes
      // 7.0, and 6 stays 6.
      int start = offset + "TRIDENT/".length();
      int end = start;
      while (end < ua.length() && (Character.isDigit(ua.charAt(end)) || ua.charAt(end) == '.'))
        end++;
      String trident = ua.substring(start, end);
      int dotPos = trident.indexOf('.');
      if (dotPos > 0) {
        end = trident.indexOf('.', dotPos + 1);
        if (end < 0)
          end = trident.length();
      }
      else
        end = trident.length();
      trident = trident.substring(0, end);
      double version = Double.parseDouble(trident);
      if (version < 7)
        return true;
    }
    return false;
  }

  /**
   * Checks the node type first, then chooses a filler by displayType and requires the matching
   * shape class. A mismatch throws PPT_FORMAT_UNKOWN with the shape's class name, and an unknown
   * displayType throws REPORT_TYPE_UNSUPPORTED.
   */
  private void fillShape(Presentation pres, Element chartNode, IShape shape) throws Exception {
    String nodeType = chartNode.getAttribute("nodeType");
    if (!"SIMPLE_REPORT".equals(nodeType)
        && !"Dashboard".equals(nodeType)
        && !"DashboardMap".equals(nodeType)
        && !"OLAP_REPORT".equals(nodeType)
        && !"SPREADSHEET_REPORT".equals(nodeType)
        && !"COMBINED_QUERY".equals(nodeType)
        && !"INSIGHT".equals(nodeType))
      throw new QuararixException(OfficeReportErrorCode.WORD_FORMAT_UNKOWN).setDetail(nodeType);
    String displayType = chartNode.getAttribute("displayType");

    String sheetName = chartNode.getAttribute("sheetName");
    // The sheet choice is applied to a spreadsheet handler before any filler reads data from it.
    if (!StringUtil.isNullOrEmpty(sheetName) && (reportHandler instanceof SpreadsheetReportSource))
      ((SpreadsheetReportSource)reportHandler).setSheetName(sheetName);

    if ("GRID".equals(displayType)) {
      if (shape instanceof Table)
        fillTable((Table)shape);
      else
        throw new QuararixException(OfficeReportErrorCode.PPT_FORMAT_UNKOWN).setDetail(shape.getClass().getName());
    }
    else if ("EXCEL_CHART".equals(displayType)) {
      if (shape instanceof Chart)
        fillChart(chartNode, (Chart)shape);
      else
        throw new QuararixException(OfficeReportErrorCode.PPT_FORMAT_UNKOWN).setDetail(shape.getClass().getName());
    }
    else if ("IMAGE".equals(displayType)) {
      if (shape instanceof PictureFrame) {
        PictureFrame pictureFrame = (PictureFrame)shape;
        String imageIndex = null;
        Element chartInfoElem = XmlUtility.getChildElementByTagName(chartNode, "ChartInfo");
        if (chartInfoElem != null)
          imageIndex = chartInfoElem.getAttribute("index");

        // A missing ChartInfo element or index attribute means image 0; an index that is not a
        // number makes parseInt throw.
        fillPicture(pictureFrame, StringUtil.isNullOrEmpty(imageIndex) ? 0 : Integer.parseInt(imageIndex));
      }
      else
        throw new QuararixException(OfficeReportErrorCode.PPT_FORMAT_UNKOWN).setDetail(shape.getClass().getName());
    }
    else if ("CALCULATE_RULE".equals(displayType)) {
      // The computed rule value replaces all the text in the auto shape's text frame.
      String calcValue = resolveRuleValue(chartNode);
      if (shape instanceof AutoShape) {
        AutoShape autoShape = (AutoShape)shape;
        autoShape.getTextFrame().setText(calcValue);
      }
      else
        throw new QuararixException(OfficeReportErrorCode.PPT_FORMAT_UNKOWN).setDetail(shape.getClass().getName());
    }
    else if ("EXCEL_FILE".equals(displayType)) {
      if (shape instanceof OleObjectFrame) {
        OleObjectFrame oleObjectFrame = (OleObjectFrame)shape;
        fillOleObject(oleObjectFrame);
      }
      else
        throw new QuararixException(OfficeReportErrorCode.PPT_FORMAT_UNKOWN).setDetail(shape.getClass().getName());
    }
    else
      throw new QuararixException(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED).setDetail(displayType);
  }

  private void fillOleObject(OleObjectFrame oleFrame) {
    // The cast requires a SpreadsheetReportSource handler. Both the embedded workbook bytes and
    // the substitute picture are replaced, so the slide shows the new data without the object
    // being opened.
    SpreadsheetReportSource spreadsheetHandler = (SpreadsheetReportSource)reportHandler;
    oleFrame.setObjectData(spreadsheetHandler.toExcelBytes());
    oleFrame.getSubstitutePictureFormat().getPicture().getImage().replaceImage(spreadsheetHandler.toEmfBytes());
  }

  /**
   * Keys shapes by name across slides in order; when two shapes share a name, the later one
   * overwrites the earlier, so the one found last wins.
   */
  private Map<String, IShape> mapShapesByName(Presentation pres) {
    Map<String, IShape> map = new HashMap<>();
    ISlideCollection slides = pres.getSlides();
    for (int i = 0; i < slides.size(); i++) {
      ISlide slide = slides.get_Item(i);
      IShapeCollection shapes = slide.getShapes();
      for (int j = 0; j < shapes.size(); j++) {
        IShape shape = shapes.get_Item(j);
        map.put(shape.getName(), shape);
      }
    }
    return map;
  }

  /**
   * A refreshable handler is loaded before the image is requested; the bytes are added to the
   * presentation's image collection, and the frame is then pointed at that image.
   */
  private void fillPicture(PictureFrame pictureFrame, int imageIndex) {
    if (reportHandler instanceof RefreshableReportData) {
      ((RefreshableReportData)reportHandler).ensureLoaded();
    }
    byte[] imageBytes = reportHandler.getChartImage(imageIndex);
    IPPImage ppImage = pictureFrame.getPresentation().getImages().addImage(new ByteArrayInputStream(imageBytes));
    pictureFrame.getPictureFormat().getPicture().setImage(ppImage);
  }

  /**
   * Rewrites the chart's embedded workbook. Report rows go into the first sheet from row 1 (row 0
   * keeps the headers) and the chosen fields from column 0. Series points and categories are then
   * trimmed or extended to the new row count, and the workbook is written back.
   */
  private void fillChart(Element chartNode, Chart chart) throws Exception {
    IChartData data = chart.getChartData();
    //复制excel数据
    Workbook workbook = new Workbook(new ByteArrayInputStream(data.readWorkbookStream()));
    Worksheet worksheet = workbook.getWorksheets().get(0);
    //获取数据区域的填值的单元格
    Cells cells = worksheet.getCells();

    //填值
    RowCollection rows = cells.getRows();

    //被选中的字段
    String chartFields = chartNode.getAttribute("chartFields");

    List<Integer> fields = new ArrayList<>();
    // No chartFields means every field in report order. Otherwise the listed names are mapped to
    // field indexes and unknown names are dropped, so column j holds the j-th field found; with
    // fields A,B,C, the list C,X,A gives [2,0].
    if (StringUtil.isNullOrEmpty(chartFields)) {
      for (int i = 0; i < reportHandler.getFieldNames().size(); ++i)
        fields.add(i);
    }
    else {
      List<String> columnNames = StringUtil.split(chartFields, ",");
      for (String columnName : columnNames) {
        int index = reportHandler.getFieldNames().indexOf(columnName);
        if (index >= 0)
          fields.add(index);
      }
    }

    //原来的行数
    int oldRowNum = cells.getMaxDisplayRange().getRowCount();
    List<List<CellData>> rowList = reportHandler.getData();
    for (int i = 0; i < rowList.size(); i++) {
      List<CellData> columns = rowList.get(i);
      // i + 1 skips the sheet's header row.
      Row row = rows.get(i + 1);
      for (int j = 0; j < fields.size(); j++) {
        int index = fields.get(j);
        // Numeric types keep their raw value so the chart can plot them; a null type and all other
        // types write the display text.
        if (columns.get(index).getType() == null)
          row.get(j).setValue(columns.get(index).getDisplayValue());
        else {
          switch (columns.get(index).getType()) {
            case INTEGER:
            case DOUBLE:
            case LONG:
              row.get(j).setValue(columns.get(index).getValue());
              break;
            default:
              row.get(j).setValue(columns.get(index).getDisplayValue());
          }
        }
      }
    }

    //原来的行数大于数据行数，删除多余的行和数据点
    if (oldRowNum > rowList.size() + 1) {
      cells.deleteRows(rowList.size() + 1, oldRowNum - rowList.size());
      IChartSeriesCollection series = data.getSeries();
      for (int i = 0, length = series.size(); i < length; i++) {
        IChartDataPointCollection dataPoints = series.get_Item(i).getDataPoints();
        // Removing from the end keeps the lower indexes stable while the loop runs.
        for (int j = dataPoints.size(); j > rowList.size(); --j) {
          dataPoints.removeAt(j - 1);
        }
      }
      for (int j = data.getCategories().size(); j > rowList.size(); --j) {
        data.getCategories().removeAt(j - 1);
      }
    }
    else {
      IChartSeriesCollection series = data.getSeries();
      // Each added category refers to column 0 of the chart data sheet at row j + 1, the same
      // place the data loop wrote row j.
      for (int j = data.getCategories().size(); j < rowList.size(); ++j) {
        //补齐分类
        IChartDataCell cell = data.getChartDataWorkbook().getCell(0, j + 1, 0);
        data.getCategories().add(cell);
      }

      for (int i = 0, length = series.size(); i < length; i++) {
        IChartDataPointCollection dataPoints = series.get_Item(i).getDataPoints();
        int c = dataPoints.size();
        // Points are added with the method for the chart's family, and series i reads column i +
        // 1; chart types other than column, bar, line, pie and area get no new points.
        if (ChartTypeCharacterizer.isChartTypeColumn(chart.getType())
            || ChartTypeCharacterizer.isChartTypeBar(chart.getType())) {
          for (int j = c; j < rowList.size(); j++) {
            IChartDataCell cell = data.getChartDataWorkbook().getCell(0, j + 1, i + 1);
            dataPoints.addDataPointForBarSeries(cell);
          }
        }
        else if (ChartTypeCharacterizer.isChartTypeLine(chart.getType())) {
          for (int j = c; j < rowList.size(); j++) {
            IChartDataCell cell = data.getChartDataWorkbook().getCell(0, j + 1, i + 1);
            dataPoints.addDataPointForLineSeries(cell);
          }
        }
        else if (ChartTypeCharacterizer.isChartTypePie(chart.getType())) {
          for (int j = c; j < rowList.size(); j++) {
            IChartDataCell cell = data.getChartDataWorkbook().getCell(0, j + 1, i + 1);
            dataPoints.addDataPointForPieSeries(cell);
          }
        }
        else if (ChartTypeCharacterizer.isChartTypeArea(chart.getType())) {
          for (int j = c; j < rowList.size(); j++) {
            IChartDataCell cell = data.getChartDataWorkbook().getCell(0, j + 1, i + 1);
            dataPoints.addDataPointForAreaSeries(cell);
          }
        }
      }
    }
    ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
    // The rebuilt workbook is serialized to bytes and stored back as the chart's embedded data.
    workbook.save(tempOutputStream, 6);
    data.writeWorkbookStream(tempOutputStream.toByteArray());
  }

  /**
   * Resizes the template table to header rows plus data rows, capped at 75 in total, writes
   * display text into the data cells, removes surplus columns, and lets a TableHandler work on the
   * finished table. Hidden removal is switched on for spreadsheet handlers only for the length of
   * this method.
   */
  private void fillTable(Table table) {
    ////////////////////////////////////////////// 查询 ////////////////////////////////////////////
    boolean isSpreadsheet = (reportHandler instanceof SpreadsheetReportSource);
    if (isSpreadsheet) {
      ((SpreadsheetReportSource)reportHandler).setRemoveHidden(true);
    }
    List<List<CellData>> dataRows = reportHandler.getData();

    ///////////////////////////////////////////// 调整表格大小 /////////////////////////////////////
    final int MaxDisplayRows = 75; // 最多显示 75 行
    int headerRowCount = reportHandler.getHeaderCount();

    //表格太大，截取一部分
    if (dataRows.size() > MaxDisplayRows - headerRowCount) {
      dataRows = dataRows.subList(0, MaxDisplayRows - headerRowCount);
    }

    //原来的行数, 包括表头
    IRowCollection tableRows = table.getRows();
    if (tableRows.size() != (dataRows.size() + headerRowCount)) {
      int size = tableRows.size();
      // 1. 表格比数据小，则在现有的行中加行
      for (int index = size; index < (dataRows.size() + headerRowCount); ++index) {

        // When a data row exists, row 1 is the template cloned for each added row. The clone is
        // appended, its row spans are split, and any rows beyond the first new one are removed.
        if (tableRows.size() > 1) {
          int oldSize = tableRows.size();
          //复制第二行
          tableRows.addClone(tableRows.get_Item(1), true);

          //还原合并单元格
          int newSize = tableRows.size();
          for (int r = oldSize; r < newSize; ++r) {
            IRow irow = tableRows.get_Item(r);
            for (int col = 0; col < irow.size(); col++) {
              ICell cell = irow.get_Item(col);
              if (cell.getRowSpan() > 1) {
                cell.splitByRowSpan(1);
              }
            }
          }
          //删除多余的克隆行
          for (int i = newSize - 1; i > oldSize; --i) {
            tableRows.removeAt(i, false);
          }
        }
        else {
          //没有数据行，只有表头行
          int oldSize = tableRows.size();
          //复制表头行
          tableRows.addClone(tableRows.get_Item(0), true);

          //还原合并单元格
          int newSize = tableRows.size();
          for (int r = oldSize; r < newSize; ++r) {
            IRow irow = tableRows.get_Item(r);
            for (int col = 0; col < irow.size(); col++) {
              ICell cell = irow.get_Item(col);
              if (cell.getRowSpan() > 1) {
                cell.splitByColSpan(1);
              }
            }
          }

          //删除多余的克隆行
          for (int i = newSize - 1; i > oldSize; --i) {
            tableRows.removeAt(i, false);
          }
          //第二行取消加粗
          for (int index1 = 0; index1 < table.getColumns().size(); ++index1) {
            IParagraphCollection paragraphCollection = tableRows.get_Item(1).get_Item(index1).getTextFrame().getParagraphs();
            for (int index2 = 0; index2 < paragraphCollection.getCount(); ++index2) {
              IPortionCollection portions = paragraphCollection.get_Item(index2).getPortions();
              for (int index3 = 0; index3 < portions.getCount(); ++index3) {
                portions.get_Item(index3).getPortionFormat().setFontBold((byte) 0);
              }
            }
          }
        }
      }

      //还原合并单元格
      for (int row = 0; row < tableRows.size(); ++row) {
        IRow irow = tableRows.get_Item(row);
        for (int col = 0; col < irow.size(); col++) {
          ICell cell = irow.get_Item(col);
          if (cell.getRowSpan() > 1)
            cell.splitByRowSpan(1);
        }
      }

      // 2. 表格比数据大, 则将多余的行删掉
      for (int index = (tableRows.size() - 1); index >= (dataRows.size() + headerRowCount); --index) {
        tableRows.removeAt(index, false);
      }
    }

    ///////////////////////////////////////////// 填值 /////////////////////////////////////
    String[] errorArr = {"#N/A", "#DIV/0!", "#NAME?", "#NULL!", "#NUM!", "#REF!", "#VALUE!"};

    for (int row = 0; row < dataRows.size(); ++row) {
      List<CellData> dataCells = dataRows.get(row);
      IRow tableRow = tableRows.get_Item(row + headerRowCount);
      // Only the overlap of table columns and data columns is written; table cells past the data
      // keep their template text.
      for (int col = 0; (col < tableRow.size()) && col < dataCells.size(); ++col) {
        ICell cell = tableRow.get_Item(col);
        String dataValue = dataCells.get(col).getDisplayValue();
        for (int i = 0; i < errorArr.length; ++i) {
          if (errorArr[i].equals(dataValue)) {
            dataValue = "";
            break;
          }
        }
        cell.getTextFrame().setText(dataValue == null ? "" : dataValue);
      }
    }

    //列不对齐，数据列小于表格列,仅处理这种情况
    if (dataRows.size() > 0 && tableRows.size() > 0 && dataRows.get(0).size() < tableRows.get_Item(0).size()) {
      //先还原合并单元格
      for (int row = 0; row < tableRows.size(); ++row) {
        IRow irow = tableRows.get_Item(row);
        for (int col = dataRows.get(0).size(); col < tableRows.get_Item(0).size(); col++) {
          ICell cell = irow.get_Item(col);
          if (cell.getColSpan() > 1)
            cell.splitByColSpan(1);
        }
      }
      for (int col = tableRows.get_Item(0).size() - 1; col >= dataRows.get(0).size(); --col) {
        table.getColumns().removeAt(col, true);
      }
    }

    // A TableHandler gets the table only after its size and values are final.
    if (reportHandler instanceof TableHandler) {
      ((TableHandler)reportHandler).handle(table);
    }
    // Turns hidden removal back off after it was switched on at the start.
    if (isSpreadsheet)
      ((SpreadsheetReportSource)reportHandler).setRemoveHidden(false);
  }

}
