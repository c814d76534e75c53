/*
 * Carries a vertex's URI with its x and y position, angle and scale, as public fields that the
 * getters and setters also read and write.
 */
package de.dfki.lecoont.model;

public class VertexLocation {

  public String m_uri = null;
  public int m_x = 0;
  public int m_y = 0;
  public float m_angle = 0;
  /**
   * Starts at 0, not 1, so an unset scale is zero.
   */
  public float m_scale = 0;
  
  public String getUri() {
    return m_uri;
  }
  public void setUri(String uri) {
    this.m_uri = uri;
  }
  public int getX() {
    return m_x;
  }
  public void setX(int x) {
    this.m_x = x;
  }
  public int getY() {
    return m_y;
  }
  public void setY(int y) {
    this.m_y = y;
  }
  public float getAngle() {
    return m_angle;
  }
  public void setAngle(float angle) {
    this.m_angle = angle;
  }
  public float getScale() {
    return m_scale;
  }
  public void setScale(float scale) {
    this.m_scale = scale;
  }
  
}
