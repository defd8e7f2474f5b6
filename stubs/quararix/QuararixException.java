// Stand-in for the Quararix platform's unchecked exception carrying a module's error code.
package quararix;

public class QuararixException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final IErrorCode errorCode;
	private String detail;

	public QuararixException(IErrorCode errorCode) {
		this(errorCode, null);
	}

	public QuararixException(IErrorCode errorCode, Throwable cause) {
		super(errorCode.name(), cause);
		this.errorCode = errorCode;
	}

	public QuararixException setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	public IErrorCode getErrorCode() {
		return errorCode;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String getMessage() {
		return detail == null ? super.getMessage() : super.getMessage() + ": " + detail;
	}
}
