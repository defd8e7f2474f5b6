// Stand-in for the Quararix platform's catalog tree error codes.
package quararix.catalogtree;

import quararix.IErrorCode;

public enum CatalogTreeErrorCode implements IErrorCode {
	NO_PERMISSION
}
