/*
 * Issues and checks session JWTs and mirrors the current user and token into
 * GalrilioSessionContextHolder. openSession signs an outer token whose Details claim holds a short
 * access token, a longer refresh token and the user as JSON. resolveToken finds that token,
 * verifies it, restores the holder, then checks the inner tokens, reissuing the session when only
 * the access token has lapsed. copyProperties and getSession read back what the holder keeps for
 * this thread.
 */
package galrilio.framework.core.session;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.UnsupportedJwtException;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.beans.PropertyDescriptor;
import java.security.Key;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.Set;

import galrilio.framework.core.GalrilioKey;
import galrilio.framework.core.session.dto.GalrilioTokenDto;
import galrilio.framework.utils.GalrilioCookieUtil;
import galrilio.framework.utils.GalrilioJsonUtil;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.web.util.WebUtils;

@Slf4j
@SuppressWarnings("rawtypes")
public class GalrilioSessionContextRepository implements GalrilioSessionContext {
	/**
	 * Base64 text of the HMAC secret, decoded again by key() on every sign or parse.
	 */
	private final String secretKey;
	/**
	 * Lifetime in milliseconds of the inner access token; refreshTokenMs bounds the inner refresh
	 * token and, times ten, the outer token.
	 */
	private final int accessTokenMs;
	private final int refreshTokenMs;
	
	public GalrilioSessionContextRepository(String secretKey, int accessTokenMs, int refreshTokenMs) {
		this.secretKey = secretKey;
		this.accessTokenMs = accessTokenMs;
		this.refreshTokenMs = refreshTokenMs;
	}
	
	/**
	 * The inner tokens carry only issue and expiry times, so their timing alone decides access.
	 * Using 10L makes the multiplication long: refreshTokenMs 3,600,000 gives an outer expiry
	 * 36,000,000 ms ahead without int overflow. The token is stored in the holder as well as
	 * returned.
	 */
	public String openSession(Object detail) throws Exception {
		String returnToken = Jwts.builder().setIssuedAt(new Date())
				.claim("Details", new GalrilioTokenDto(Jwts.builder().setIssuedAt(new Date())
				.setExpiration(getExpireDate(accessTokenMs)).signWith(key(), SignatureAlgorithm.HS256).compact(),
				Jwts.builder().setIssuedAt(new Date()).setExpiration(getExpireDate(refreshTokenMs))
				.signWith(key(), SignatureAlgorithm.HS256).compact(),
				GalrilioJsonUtil.ToString(detail))).setExpiration(getExpireDate(10L * refreshTokenMs))
				.signWith(key(), SignatureAlgorithm.HS256).compact();
		GalrilioSessionContextHolder.setUser(detail);
		GalrilioSessionContextHolder.setToken(returnToken);
		return returnToken;
	}
	
	public GalrilioKey.Jwt.Code resolveToken(HttpServletRequest request, String token) throws Exception{
		try {
			// An explicit token wins; only when none is passed is the galrilio cookie read, and
			// with no cookie the result is DENIED.
			if (token == null) {
				Cookie tokenCookie =
						WebUtils.getCookie(request, "galrilio");
				if (tokenCookie == null) {
					return GalrilioKey.Jwt.Code.DENIED;
				}
				token = tokenCookie.getValue();
			}
			
			// Throws when the outer signature fails or the outer token has expired; the catches
			// below turn these into DENIED or EXPIRED.
			Claims claims =
					Jwts.parserBuilder().setSigningKey(key()).build().parseClaimsJws(token).getBody();
			
			// The Details claim comes back as a map, which GalrilioJsonUtil turns back into the
			// DTO.
			Object detail = claims.get("Details", LinkedHashMap.class);
			GalrilioTokenDto tokenDto =
					GalrilioJsonUtil.getObject(detail, GalrilioTokenDto.class);
			
			// The holder is filled before the inner checks, so it keeps this user and token even
			// when the method later returns EXPIRED.
			if (tokenDto != null) {
				GalrilioSessionContextHolder.setUser(tokenDto.getDetailToken());
				GalrilioSessionContextHolder.setToken(token);
			}
			
			GalrilioKey.Jwt.Code validateTokenCode = validateToken(tokenDto.getAccessToken());
			
			if (validateTokenCode == GalrilioKey.Jwt.Code.ACCESS) {
				return GalrilioKey.Jwt.Code.ACCESS;
			}
			log.error("validateToken AccessToken : {}", validateTokenCode);
			
			// access token no longer valid: fall back to the refresh token and reissue the session
			GalrilioKey.Jwt.Code code = validateToken(tokenDto.getRefreshToken());
			
			log.error("validateToken RefreshToken : {}", code);
			
			// A live refresh token reissues the whole session; the caller gets ACCESS and finds
			// the new token in the holder, not in the return value.
			if (code == GalrilioKey.Jwt.Code.ACCESS) {
				openSession(tokenDto.getDetailToken());
				log.error("validateToken generateToken");
				return GalrilioKey.Jwt.Code.ACCESS;
			}
			
			return GalrilioKey.Jwt.Code.EXPIRED;
		} catch (ExpiredJwtException e) {
			return GalrilioKey.Jwt.Code.EXPIRED;
		} catch (JwtException e) {
			return GalrilioKey.Jwt.Code.DENIED;
		}
	}
	
	public GalrilioKey.Jwt.Code resolveToken(HttpServletRequest request) throws Exception {
		
		// Only a header starting with "Bearer " yields a token; otherwise null sends the lookup to
		// the cookie.
		String token = removeTokenType("Bearer ", request.getHeader("Authorization"));
		
		log.debug("resolveToken present : {}", token != null);
		
		if (token == null) {
			Optional<Cookie> cookie =
					GalrilioCookieUtil.getCookie(request, "galrilio");
			
			log.debug("resolveToken cookie present : {}", cookie.isPresent());

			if (!cookie.isEmpty()) {
				token = cookie.get().getValue();
			}
		}
		
		if (token == null) {
			log.error("GalrilioToken : {}", token);
		}

		return resolveToken(request, token);

	}

	@Override
	public GalrilioKey.Jwt.Code resolveToken(ServletRequest request) throws Exception {
		return resolveToken((HttpServletRequest) request);
	}
	
	/**
	 * Checks one inner token with the same key: a valid, unexpired token gives ACCESS, expiry
	 * gives EXPIRED, and malformed, unsupported or empty input gives DENIED.
	 */
	private GalrilioKey.Jwt.Code validateToken(String accessToken) {
		try {
			Jwts.parserBuilder().setSigningKey(key()).build().parse(accessToken);
			return GalrilioKey.Jwt.Code.ACCESS;
		} catch (MalformedJwtException e) {
			log.error("Invalid JWT token: {}", e.getMessage());
		} catch (ExpiredJwtException e) {
			log.error("JWT token is expired: {}", e.getMessage());
			return GalrilioKey.Jwt.Code.EXPIRED;
		} catch (UnsupportedJwtException e) {
			log.error("JWT token is unsupported: {}", e.getMessage());
		} catch (IllegalArgumentException e) {
			log.error("JWT claims string is empty: {}", e.getMessage());
		}
		
		return GalrilioKey.Jwt.Code.DENIED;
	}
	
	private String removeTokenType(String tokenType, String token) {
		// For "Bearer abc", splitting on the prefix gives "" and "abc", so index 1 is the token.
		if (token != null && token.startsWith(tokenType)) {
			return token.split(tokenType)[1].trim();
		}
		return null;
	}
	
	private Key key() {
		// Rebuilt on each call; jjwt rejects a decoded secret under 256 bits, the minimum for
		// HS256.
		return Keys.hmacShaKeyFor(Decoders.BASE64.decode(secretKey));
	}
	
	private Date getExpireDate(long tokenMs) {
		Date now = new Date();
		return new Date(now.getTime() + tokenMs);
	}
	
	/**
	 * Clears only this thread's holder entries; tokens already issued stay valid until they
	 * expire.
	 */
	public void closeSession() throws Exception {
		GalrilioSessionContextHolder.setUser(null);
		GalrilioSessionContextHolder.setToken(null);
	}
	
	/**
	 * Rebuilds the stored user as target's class from its string form and copies only its non-null
	 * properties, so target keeps its own values where the session has none. With no user nothing
	 * happens; any failure is logged and swallowed.
	 */
	public void copyProperties(Object target) throws Exception {
        Object user = GalrilioSessionContextHolder.getThreadLocalData(GalrilioSessionContextHolder.USER);

        if (user != null) {
            try {
                Object source = GalrilioJsonUtil.getObject(user.toString(),
                        target.getClass());

                BeanUtils.copyProperties(source, target,
                        getNullPropertyNames(source));
            } catch (Exception e) {
                log.error("{GalrilioSecurityContextHolder.getUser}", e);
            }
        }
	}
	
	/**
	 * Names of bean properties whose value is null, used as the ignore list for the copy above.
	 */
	private String[] getNullPropertyNames(Object source) {
        final BeanWrapper src = new BeanWrapperImpl(source);
        PropertyDescriptor[] pds = src.getPropertyDescriptors();

        Set<String> emptyNames = new HashSet<>();
        for (PropertyDescriptor pd : pds) {
            Object srcValue = src.getPropertyValue(pd.getName());
            if (srcValue == null) {
                emptyNames.add(pd.getName());
            }
        }
        String[] result = new String[emptyNames.size()];
        return emptyNames.toArray(result);
    }
	
	/**
	 * Delegates to the holder and casts, unchecked, to whatever type the caller assigns it to.
	 */
	public <T> T getSession(Class<?> cls) throws Exception {
		return  (T) GalrilioSessionContextHolder.getUser(cls);
	}

}
