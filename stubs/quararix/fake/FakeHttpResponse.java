// Stand-in for the Quararix platform's in-memory response: the body goes to the given stream on flushBuffer.
package quararix.fake;

import java.io.ByteArrayOutputStream;

import org.springframework.mock.web.MockHttpServletResponse;

public class FakeHttpResponse extends MockHttpServletResponse {
	private final ByteArrayOutputStream out;
	private int flushed;

	public FakeHttpResponse(ByteArrayOutputStream out) {
		this.out = out;
		setCharacterEncoding("UTF-8");
	}

	@Override
	public void flushBuffer() {
		super.flushBuffer();
		byte[] content = getContentAsByteArray();
		out.write(content, flushed, content.length - flushed);
		flushed = content.length;
	}
}
