// Stand-in for Aspose.Slides' Presentation, over Apache POI XSLF; PDF and HTML are plain renderings (PDFBox page images, a text page).
package com.aspose.slides;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.poi.xslf.usermodel.*;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCell;
import org.w3c.dom.Element;

public class Presentation extends IPresentation {
	public Presentation(InputStream stream) throws IOException {
		super(new XMLSlideShow(stream));
	}

	public void dispose() {
		try {
			show.close();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public ISlideCollection getSlides() {
		return new ISlideCollection(this);
	}

	// 3 PPTX, 1 PDF, 13 HTML
	public void save(String path, int format) throws IOException {
		if (format == 3) {
			try (OutputStream out = new FileOutputStream(path)) {
				show.write(out);
			}
			return;
		}
		if (format != 1 && format != 13)
			throw new IllegalArgumentException("Unsupported save format: " + format);
		// 重新读入保存后的文档再输出, POI 的形状对象与修改后的 XML 一致
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		show.write(bytes);
		try (XMLSlideShow copy = new XMLSlideShow(new ByteArrayInputStream(bytes.toByteArray()))) {
			if (format == 1)
				pdf(copy, path);
			else {
				StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><style>.slide{border:1px solid #999;margin:12px;padding:12px}table{border-collapse:collapse;margin:6px 0}td{border:1px solid #666;padding:2px 6px}</style></head><body>\n");
				for (XSLFSlide slide : copy.getSlides()) {
					h.append("<div class=\"slide\">\n");
					html(h, slide.getShapes());
					h.append("</div>\n");
				}
				try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
					out.write(h.append("</body></html>\n").toString());
				}
			}
		}
	}

	private static void pdf(XMLSlideShow show, String path) throws IOException {
		Dimension size = show.getPageSize();
		try (PDDocument doc = new PDDocument()) {
			for (XSLFSlide slide : show.getSlides()) {
				BufferedImage img = new BufferedImage(size.width * 2, size.height * 2, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.scale(2, 2);
				g.setPaint(Color.WHITE);
				g.fillRect(0, 0, size.width, size.height);
				slide.draw(g);
				g.dispose();
				PDPage page = new PDPage(new PDRectangle(size.width, size.height));
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0, size.width, size.height);
				}
			}
			doc.save(path);
		}
	}

	private static void html(StringBuilder h, List<XSLFShape> shapes) {
		for (XSLFShape s : shapes) {
			if (s instanceof XSLFGroupShape)
				html(h, ((XSLFGroupShape)s).getShapes());
			else if (s instanceof XSLFTable) {
				h.append("<table>\n");
				for (XSLFTableRow row : (XSLFTable)s) {
					h.append("<tr>");
					for (XSLFTableCell cell : row.getCells()) {
						CTTableCell tc = (CTTableCell)cell.getXmlObject();
						if (!tc.getHMerge() && !tc.getVMerge())
							h.append("<td colspan=\"").append(tc.getGridSpan()).append("\" rowspan=\"").append(tc.getRowSpan()).append("\">").append(esc(cell.getText())).append("</td>");
					}
					h.append("</tr>\n");
				}
				h.append("</table>\n");
			}
			else if (s instanceof XSLFTextShape) {
				for (XSLFTextParagraph p : ((XSLFTextShape)s).getTextParagraphs())
					h.append("<p>").append(esc(p.getText())).append("</p>\n");
			}
			else if (s instanceof XSLFPictureShape) {
				XSLFPictureData pd = ((XSLFPictureShape)s).getPictureData();
				if (pd != null)
					h.append("<img width=\"").append((int)s.getAnchor().getWidth()).append("\" src=\"data:").append(pd.getContentType()).append(";base64,").append(Base64.getEncoder().encodeToString(pd.getData())).append("\">\n");
			}
			else if (s instanceof XSLFGraphicFrame && ((XSLFGraphicFrame)s).hasChart()) {
				// 图表以数据表的形式输出: 首行为分类, 其余每行一个系列
				IChartData data = new IChartData(((XSLFGraphicFrame)s).getChart());
				List<Element> series = data.series();
				Element cat = series.isEmpty() ? null : data.ref(series.get(0), "cat");
				h.append("<table class=\"chart\">\n");
				if (cat != null)
					row(h, "", data.cache(cat));
				for (Element ser : series) {
					Element tx = data.ref(ser, "tx"), val = data.ref(ser, "val");
					row(h, tx == null || data.cache(tx).isEmpty() ? "" : data.cache(tx).get(0), val == null ? new ArrayList<>() : data.cache(val));
				}
				h.append("</table>\n");
			}
		}
	}

	private static void row(StringBuilder h, String head, List<String> cells) {
		h.append("<tr><td>").append(esc(head)).append("</td>");
		for (String c : cells)
			h.append("<td>").append(esc(c)).append("</td>");
		h.append("</tr>\n");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replaceAll("\r\n|[\r\n\u000b]", "<br>");
	}
}
