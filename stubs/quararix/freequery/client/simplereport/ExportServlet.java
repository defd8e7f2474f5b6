// Stand-in for the Quararix platform's export servlet: type=PNG draws an opened query report's data as a plain bar chart (first numeric column per row).
package quararix.freequery.client.simplereport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.CellData.ValueType;

public class ExportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final int WIDTH = 480, HEIGHT = 320, MARGIN = 40;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (!"PNG".equalsIgnoreCase(request.getParameter("type"))) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unsupported export type " + request.getParameter("type"));
			return;
		}
		List<String> labels = new ArrayList<String>();
		List<Double> values = new ArrayList<Double>();
		double min = 0, max = 0;
		for (List<CellData> row : ClientReportService.getInstance().getReportDataWS(request.getParameter("clientId"), 0)) {
			String label = null;
			Double value = null;
			for (CellData cell : row) {
				boolean numeric = cell.getType() == ValueType.INTEGER || cell.getType() == ValueType.LONG || cell.getType() == ValueType.DOUBLE;
				if (numeric && value == null && cell.getValue() != null)
					value = ((Number) cell.getValue()).doubleValue();
				else if (!numeric && label == null)
					label = cell.getDisplayValue();
			}
			labels.add(label == null ? String.valueOf(labels.size() + 1) : label);
			values.add(value == null ? 0 : value);
			min = Math.min(min, values.get(values.size() - 1));
			max = Math.max(max, values.get(values.size() - 1));
		}
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		double range = max - min == 0 ? 1 : max - min;
		int plotHeight = HEIGHT - 2 * MARGIN;
		int zeroY = MARGIN + (int) Math.round(max / range * plotHeight);
		int slot = values.isEmpty() ? 0 : (WIDTH - 2 * MARGIN) / values.size();
		for (int i = 0; i < values.size(); i++) {
			int x = MARGIN + i * slot + slot / 6;
			int y = MARGIN + (int) Math.round((max - Math.max(values.get(i), 0)) / range * plotHeight);
			int h = (int) Math.round(Math.abs(values.get(i)) / range * plotHeight);
			g.setColor(new Color(0x4472C4));
			g.fillRect(x, y, Math.max(1, slot * 2 / 3), h);
			g.setColor(Color.DARK_GRAY);
			g.drawString(labels.get(i), x, HEIGHT - MARGIN / 2);
		}
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1));
		g.drawLine(MARGIN, zeroY, WIDTH - MARGIN, zeroY);
		g.drawLine(MARGIN, MARGIN, MARGIN, HEIGHT - MARGIN);
		g.dispose();
		response.setContentType("image/png");
		ImageIO.write(image, "png", response.getOutputStream());
	}
}
