/*
 * Plain data holder for one course stage: an id, a display name, a price kept as text, and a stage
 * count. It has empty, id-only and full constructors plus getters and setters.
 */
package com.galvivia.dsexamination.net;

public class HttpCourseStage {
    private long id;
    private String stageName;
    /**
     * Stored as text and never parsed, so nothing here checks its format.
     */
    private String price;
    private int stageCount;

    public HttpCourseStage() {
	}

    public HttpCourseStage(long id) {
        this.id = id;
    }

    public HttpCourseStage(long id, String stageName, String price, int stageCount) {
        this.id = id;
        this.stageName = stageName;
        this.price = price;
        this.stageCount = stageCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getStageCount() {
		return stageCount;
	}

	public void setStageCount(int stageCount) {
		this.stageCount = stageCount;
	}

}
