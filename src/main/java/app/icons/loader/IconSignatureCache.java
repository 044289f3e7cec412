/*
 * Builds one signature per game for an icon list and compares two such lists. A caller can use
 * this to see whether a list's icons changed. gameKeys is filled by IconLoader when it resolves a
 * source, and buildSignatures prefers that key over one derived from the game's fields. Keys are
 * held weakly, so they vanish with their AppInfo2.
 */
package app.icons.loader;

import com.mibelor.dualaid.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * 图标签名缓存，用于比较两组列表的图标签名。
 */
public final class IconSignatureCache {
    private static final Map<AppInfo2, String> gameKeys =
            Collections.synchronizedMap(new WeakHashMap<>());

    static void putKey(AppInfo2 game, String gameKey) {
        // A later resolve replaces the game's earlier key.
        gameKeys.put(game, gameKey);
    }

    /**
     * 判断两组图标签名是否一致。
     */
    public static boolean sameSignatures(List<IconSignature> current, List<IconSignature> next) {
        // Comparison is positional, so the same games in a different order count as different.
        if (current.size() != next.size()) {
            return false;
        }
        for (int i = 0; i < current.size(); i++) {
            if (!current.get(i).sameOwner(next.get(i)) || !current.get(i).sameContent(next.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从当前游戏对象构建签名列表。
     */
    public static List<IconSignature> buildSignatures(List<AppInfo2> games, int userId) {
        List<IconSignature> result = new ArrayList<>();
        if (games == null) {
            return result;
        }
        for (AppInfo2 game : games) {
            StringBuilder key = new StringBuilder();
            String[] parts = new String[] {
                    game.gameKey,
                    game.apkPath,
                    game.version,
                    String.valueOf(game.archived)
            };
            for (String part : parts) {
                // Each part is written as its length, a colon and its value, with null written as
                // -1. For example, "ab","c" gives "2:ab1:c" and "a","bc" gives "1:a2:bc", so
                // different splits never collide.
                key.append(part == null ? -1 : part.length()).append(':').append(part);
            }
            // A key resolved by IconLoader wins, so file, configuration and install changes show
            // up only after the game's source has been resolved.
            String explicitKey = gameKeys.get(game);
            result.add(new IconSignature(userId, game.packageName, game.getTitle(), game.getPath(),
                    explicitKey == null ? key.toString() : explicitKey,
                    game.enabled));
        }
        return result;
    }

    public static final class IconSignature {
        final int userId;
        final String packageName;
        final String title;
        final String path;
        final String cacheKey;
        final boolean enabled;

        IconSignature(int userId, String packageName, String title, String path,
                      String cacheKey, boolean enabled) {
            this.userId = userId;
            this.packageName = packageName;
            this.title = title;
            this.path = path;
            this.cacheKey = cacheKey;
            this.enabled = enabled;
        }

        /**
         * Owner and content are both required to match; owner covers the user id and package name.
         */
        boolean sameOwner(IconSignature other) {
            return userId == other.userId && Objects.equals(packageName, other.packageName);
        }

        boolean sameContent(IconSignature other) {
            return Objects.equals(title, other.title) && Objects.equals(path, other.path)
                    && Objects.equals(cacheKey, other.cacheKey) && enabled == other.enabled;
        }
    }
}
