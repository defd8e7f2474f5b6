// Stand-in for the Quararix platform's user manager module.
package quararix.usermanager;

public interface IUserManagerModule {
}
