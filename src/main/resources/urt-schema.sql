-- One row per captured user response time. Run at startup by UserResponseTimePersistenceSpringConfig.
CREATE TABLE IF NOT EXISTS user_response_time (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT NOT NULL,
  object_type VARCHAR(255) NOT NULL,
  object_url_stub VARCHAR(255) NOT NULL,
  view_url_stub VARCHAR(255),
  view_name VARCHAR(4000),
  response_time_in_ms INT NOT NULL,
  created_ts BIGINT NOT NULL,
  record_instance_id VARCHAR(255),
  metrics BLOB,
  metrics_size BIGINT,
  save_metrics BLOB,
  save_metrics_size BIGINT
);
