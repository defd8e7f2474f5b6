/*
 * The error codes that Office report operations raise through QuararixException.
 */
package quararix.officereport;

import quararix.IErrorCode;

public enum OfficeReportErrorCode implements IErrorCode {
	EXECUTE_ERROR, WORD_FORMAT_UNKOWN, PPT_FORMAT_UNKOWN, REPORT_TYPE_UNSUPPORTED, REFERENCE_REPORT_DELETE
}
