/*
 * Adapts an OfficeReport to the scheduled-task report adapter. open() builds the report on the
 * inherited connector and opens the inherited id, and the parameter and export calls then delegate
 * to it, so open must come first and close ends its use. export sets the given parameter values
 * and writes the report to a file whose extension follows the format. HTML output that starts as a
 * zip archive becomes a .zip file. pickParamValue finds a parameter by the last dotted segment of
 * a qualified name.
 */
package quararix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import quararix.scheduletask.ScheduleTaskErrorCode;
import quararix.scheduletask.routine.AbstractReportAdapter;
import quararix.scheduletask.routine.IParamValue;
import quararix.sdk.service.officereport.OfficeReport;
import quararix.sdk.service.simplereport.NameValuePair;
import quararix.sdk.service.simplereport.Parameter;
import quararix.util.StringUtil;

public class OfficeReportExporter extends AbstractReportAdapter{

	/**
	 * Set only by open(); the other methods dereference it, so they need open() first.
	 */
	private OfficeReport report;
	
	@Override
	public void open() {
		report = new OfficeReport(connector);
		report.open(id);
	}

	@Override
	public void close() {
		report.close();
	}

	@Override
	public List<Parameter> getParamList() {
		return report.getParamList();
	}

	@Override
	public List<NameValuePair> getParamStandbyValue(String paramName) {
		return report.getParamStandbyValue(paramName);
	}

	@Override
	public String getParamDefaultValueByPID(String pid) {
		return report.getParamDefaultValueByPID(pid);
	}

	@Override
	public File export(IParamValue[] params,
			int fileType, String exportFormat, String exportPath, String cronDate, String exportFileName, String formatTableUUID) {
		//生成文件名
		String fileName = makeResourceName(arrayToList(params), type, exportFileName, null);
		//跳过值为默认值占位符的参数
		String defaultValue = StringUtil.getLanguageValue("Thedefaultvalue");
		// A value equal to the localized default text wrapped in '$' (for text D, "$D$") is not
		// set, so the report keeps its own default for that parameter.
		for(IParamValue p :params){
			String value = p.getValue();
			if(!value.equals("$"+defaultValue+"$")){
				report.setParamValue(p.getId(), p.getValue(), p.getDisplayValue());
			}
		}
		// Any other format leaves the suffix empty, while the same format string still goes to
		// doExport.
		String fileEnd = "";
		if(exportFormat.equals("WORD")) {
			fileEnd=".docx";
		}else if(exportFormat.equals("PDF")) {
			fileEnd=".pdf";
		}else if(exportFormat.equals("HTML")) {
			fileEnd=".html";
		}else if(exportFormat.equals("POWERPOINT")) {
			fileEnd=".pptx";
		}
		File outfile = new File(exportPath+"/"+fileName+fileEnd);
		try {
			try (FileOutputStream out = new FileOutputStream(outfile)) {
				report.doExport(exportFormat, out);
			}


			if(exportFormat.equals("HTML")) {
				FileInputStream input = new FileInputStream(outfile);
				// An empty file reads -1 and stays .html; a zip replaces any same-named .zip and
				// becomes the returned file.
				int b1 = input.read();
				int b2 = input.read();
				input.close();
				// 以"PK"开头说明导出的是zip包
				if (b1 == 0x50 && b2 == 0x4b) {
					File zipFile = new File(exportPath+"/"+fileName + ".zip");
					Files.move(outfile.toPath(), zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					outfile = zipFile;
				}
			}

		} catch (Exception e) {
			throw new QuararixException(ScheduleTaskErrorCode.EXECUTE_ERROR,e);
		}
		return outfile;
	}


	/**
	 * For paramName "a.b.c" the parameter with id "c" is matched; the wrapper reports the full
	 * paramName as its id with the matched value and display value, or null is returned when
	 * nothing matches.
	 */
	@Override
	public IParamValue  pickParamValue(IParamValue[] params, String paramName) {
		if(params != null){
			final String name = paramName.substring(paramName.lastIndexOf(".")+1);
			for(final IParamValue p : params){
				if(p.getId().equals(name)){
					return new IParamValue() {
						@Override
						public String getDisplayValue() {
							return p.getDisplayValue();
						}

						@Override
						public String getId() {
							return paramName;
						}

						@Override
						public String getValue() {
							return p.getValue();
						}
					};
				}
			}
		}
		return null;
	}

}
