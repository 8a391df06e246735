package kd.bos.url;

/**
 * The URLs of the servers that clients reach: the web context, the image and attachment file
 * servers and the websocket endpoint. The bases come from system properties
 * ({@code domain.contextUrl}, {@code mobile.domain.contextUrl}, {@code imageServer.url},
 * {@code attachmentServer.url}, {@code websocket.url}).
 */
public final class UrlService {

	private UrlService() {
	}

	private static String getDomainContextUrl() {
		return trimSlash(System.getProperty("domain.contextUrl", "http://localhost:8080/ierp"));
	}

	public static String getMobileDomainContextUrl() {
		return trimSlash(System.getProperty("mobile.domain.contextUrl", getDomainContextUrl()));
	}

	/**
	 * The image server URL of the path, served with an authorization check.
	 */
	public static String getCheckAuthImageUrl(String path) {
		String base = trimSlash(System.getProperty("imageServer.url", getDomainContextUrl() + "/attachment/download.do?path="));
		return join(base, path);
	}

	public static String getAttachmentFullUrl(String path) {
		String base = trimSlash(System.getProperty("attachmentServer.url", getDomainContextUrl() + "/attachment/"));
		return join(base, path);
	}

	public static String getWebSocketPreUrl() {
		String context = getDomainContextUrl();
		String ws = context.startsWith("https://") ? "wss://" + context.substring(8)
				: context.startsWith("http://") ? "ws://" + context.substring(7) : context;
		return trimSlash(System.getProperty("websocket.url", ws + "/websocket"));
	}

	private static String join(String base, String path) {
		if (path == null || path.isEmpty()) {
			return base.endsWith("=") ? base : base + "/";
		}
		if (base.endsWith("=")) {
			return base + path;
		}
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	private static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
