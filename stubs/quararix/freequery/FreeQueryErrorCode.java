// Stand-in for the Quararix platform's query module error codes.
package quararix.freequery;

import quararix.IErrorCode;

public enum FreeQueryErrorCode implements IErrorCode {
	REPORT_NOT_EXIST
}
