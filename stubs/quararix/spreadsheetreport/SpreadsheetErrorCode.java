// Stand-in for the Quararix platform's spreadsheet report error codes.
package quararix.spreadsheetreport;

import quararix.IErrorCode;

public enum SpreadsheetErrorCode implements IErrorCode {
	SPREADSHEET_ERROR
}
