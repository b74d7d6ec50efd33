package com.quadara.quadara;

import java.util.List;

/**
 * Body of /videolist.php: {"videos": ["http://.../a.mp4", ...]}.
 */
public class Videolist {
    private List<String> videos;

    public List<String> getVideos() {
        return videos;
    }
}
