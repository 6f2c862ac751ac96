package galrilio.framework.core.support.mail;

import java.util.Locale;
import java.util.Map;

import org.thymeleaf.context.AbstractContext;

/**
 * <pre>
 * 내용 : 메일 템플릿 파싱을 위한 파라미터 바인딩
 *      : Thymeleaf 간접 상속
 *
 *
 * [개요]
 * 이메일 전송시 템플릿 엔진으로 Thymeleaf 를 사용하고 있기 때문에 Context 오브젝트가 필요함.
 * Thymeleaf Context 오브젝트는 IContext를 구현하고 있으나, IContext는 필요한 함수들만 선언되어있는
 * 인터페이스 라서 실제 구현한 AbstractContext(IContext를 직접구현한 AbstractContext 를 한번감싼)를 좀더 포장한 형태의 오브젝트
 *
 * </pre>
 */
public class GalrilioContext extends AbstractContext {

    /**
     * Locale and variables go straight to AbstractContext; the template engine reads template
     * variables from this context when it renders.
     */
    public GalrilioContext() {
        super();
    }

    /**
     * @param locale
     */
    public GalrilioContext(final Locale locale) {
        super(locale);
    }

    /**
     * @param locale
     * @param variables
     */
    public GalrilioContext(final Locale locale, final Map<String, Object> variables) {
        super(locale, variables);
    }


}
