// Stand-in for the Quararix platform's schedule task error codes.
package quararix.scheduletask;

import quararix.IErrorCode;

public enum ScheduleTaskErrorCode implements IErrorCode {
	EXECUTE_ERROR
}
