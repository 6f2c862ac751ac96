/*
 * Wraps an HTTP request so its body can be read more than once. The constructor drains the
 * original input stream into a byte array, and getInputStream and getReader each serve a new
 * stream over those bytes. It also keeps a string copy of the payload in patameter, taken from the
 * body or, when the body is empty, from the parameter map.
 */
package galrilio.framework.core.servlet;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import galrilio.framework.utils.GalrilioJsonUtil;
import lombok.Data;

import org.apache.commons.io.IOUtils;

@Data
public class GalrilioRequestWrapper extends HttpServletRequestWrapper {

	private byte[] rawData;
	
	private String patameter;
	
	public GalrilioRequestWrapper(HttpServletRequest request) throws Exception {
		super(request);

		try {
			
			InputStream is = request.getInputStream();
			// After this the wrapped request's own stream is used up, so the wrapper must be built
			// before anything else reads the body.
			rawData = IOUtils.toByteArray(is);
			
			if(rawData.length>0) {
				patameter = new String(rawData);
			} else {
				// An empty body, as with a typical GET, falls back to GalrilioJsonUtil's string
				// form of the parameters.
				patameter = GalrilioJsonUtil.ToString(request.getParameterMap());
			}
		} catch (IOException e) {
			throw e;
		}
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// A fresh ByteArrayInputStream on each call means every caller starts at the first byte,
		// and rawData itself is never changed.
		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rawData);

		ServletInputStream sin = new ServletInputStream() {
	      @Override
	      public int read() throws IOException {
	        return byteArrayInputStream.read();
	      }
	      
		@Override
		public boolean isFinished() {
			return false;
		}
		
		@Override
		public boolean isReady() {
			return false;
		}
		
		@Override
		public void setReadListener(ReadListener listener) {
		}
	    };
	    return sin;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(this.getInputStream(),StandardCharsets.UTF_8));
	}
	
}
