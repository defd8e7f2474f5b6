/*
 * A ClientReportSource subclass that declares no members of its own.
 */
package quararix;

public class CombinedQueryHandler extends ClientReportSource
{
}
