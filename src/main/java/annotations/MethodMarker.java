package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection see this marker; with CLASS or SOURCE, isAnnotationPresent
 * would return false.
 */
@Documented //javadoc에 포함되는 annotation
@Retention(RetentionPolicy.RUNTIME) //annotation 유효한 단위, runtime까지 유지
@Target(ElementType.METHOD) //declaration site, method를 선언할 때만 붙일 수 있다.
public @interface MethodMarker {
}
