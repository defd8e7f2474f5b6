/*
 * Callback that receives one Aspose Slides table to act on.
 */
package quararix;

import com.aspose.slides.Table;

/** 处理一个Table对象
*/
public interface TableHandler
{
    void handle( Table table );
}
