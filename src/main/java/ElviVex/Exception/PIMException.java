package ElviVex.Exception;

/**
 * 本地进行信息管理操作时的异常。
 */
public class PIMException extends Exception {
}
