// Stand-in for the Quararix platform: the type every module's error codes share.
package quararix;

public interface IErrorCode {
	String name();
}
