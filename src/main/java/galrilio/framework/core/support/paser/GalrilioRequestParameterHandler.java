package galrilio.framework.core.support.paser;

import com.jayway.jsonpath.JsonPath;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;

import galrilio.framework.core.session.GalrilioSessionContextHolder;
import galrilio.framework.utils.GalrilioJsonUtil;

import org.springframework.util.StreamUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <pre>
 * 내용 : json parser 오브젝트
 * 1. jsonPath parser
 *
 * </pre>
 */
public class GalrilioRequestParameterHandler {
    /**
     * 파라미터 전문을 바인딩된 컨테이너로 리턴
     *
     * @param jsonPath
     * @return
     * @throws Exception
     */
    public static List<LinkedHashMap<String, String>> read(String jsonPath) throws Exception {

        // 최초 파싱시 요청 본문을 세션 컨텍스트에 저장해 재사용한다
        if (GalrilioSessionContextHolder.getParameter() == null) {
            // Requires a request bound to the current thread. Outside one, getRequestAttributes()
            // returns null and this line throws.
            HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

            // A servlet input stream can be read only once. Later calls reuse the stored body
            // instead of reading it again. The result of the later cast must be a JSON array, or a
            // ClassCastException is thrown.
            String messageBody = StreamUtils.copyToString(req.getInputStream(), StandardCharsets.UTF_8);

            GalrilioSessionContextHolder.setParameter(messageBody);
        }

        // json path 후 읽은 데이터를 형변환
        return (List<LinkedHashMap<String, String>>) JsonPath.read((String) GalrilioSessionContextHolder.getParameter(), jsonPath);

    }

    /**
     * 서비스 전문 컨테이너를 바인딩
     *
     * @param readData
     * @param clazz
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T readData(String readData, Class<?> clazz) throws Exception {
        // The cast to T is unchecked. A mismatch between clazz and the caller's type only fails
        // where the caller uses the result.
        return (T) GalrilioJsonUtil.getObject(readData, clazz);
    }

    /**
     * 서비스 전문 컨테이너를 바인딩
     *
     * @param readData
     * @param clazz
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T readData(LinkedHashMap<String, String> readData, Class<?> clazz) throws Exception {
        return (T) GalrilioJsonUtil.getObject(readData, clazz);
    }

}
