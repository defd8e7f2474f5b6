// Stand-in for the Quararix platform's common error codes.
package quararix.util;

import quararix.IErrorCode;

public enum CommonErrorCode implements IErrorCode {
	UNKOWN_ERROR
}
